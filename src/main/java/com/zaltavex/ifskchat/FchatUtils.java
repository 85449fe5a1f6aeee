/*
 * Holds static helpers: a keyed byte-stream generator whose state is shared across the whole
 * class, a table-driven 16-bit CRC, decoding of a 32-symbol case-insensitive code alphabet, and a
 * registration-code check. checkRegData decodes the stored code to 25 five-bit values and verifies
 * them with the CRC. It can also check a CRC of the stored name and an expiry month read from a
 * file. RC4_Init must run before RC4_GetByte, and calling it again restarts the single shared
 * stream.
 */
package com.zaltavex.ifskchat;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class FchatUtils
{
    public static final String SYMTABLE32 = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    /**
     * Each symbol of SYMTABLE32 appears here twice (digits doubled, letters as upper/lower pairs),
     * so index/2 gives its value. For example, 'A' at 16 and 'a' at 17 both give 8, the position
     * of 'A' in SYMTABLE32.
     */
    public static final String SymTableEx = "2233445566778899AaBbCcDdEeFfGgHhJjKkLlMmNnPpQqRrSsTtUuVvWwXxYyZz";
    private static final String LOGTAG = "ifskchatUtils";

    /**
     * The generator state is static and shared, so only one stream can be in use at a time.
     */
    private static byte[] RC4_State = new byte[256];
    private static int RC4_I = 0;
    private static int RC4_J = 0;
    public static final String KG_BASE64_TABLE = "V9$QsP#ZYucFMGw8y1e/EnA75B0TkLv2RmxqpNj@g-HrOh*to3U_lbiJ6az)C?d(f";
    private static final String SALT_ENCODED="52OtE3o_9CLu3WghrERUjrfmiNA=";

    /**
     * Uses the platform default charset for the key bytes.
     */
    public static void RC4_Init (String Pass)
    {
        byte[] bb = Pass.getBytes();
        RC4_Init(bb, bb.length);
    }
    public static void RC4_Init (byte[] Pass, int Len)
    {
        byte[] pt = new byte[256];
        int  i, j, ic, Lc;

        Lc = Len;
        ic = 0;
        for (i = 0; i < 256; i++)
        {
            RC4_State[i] = (byte)(i);
            // Key bytes are mixed as (i+13) XOR (key byte + Len) and cycled over the key. With Len
            // 2, i=0,1,2 use key bytes 0,1,0. With Len 0, the plain i+13 is used.
            pt[i] = (byte)(i + 13);
            if (Len > 0)
            {
                pt[i] = (byte) (((int) (pt[i]) & 0xFF) ^ (((int) (Pass[ic]) & 0xFF) + (int) (Len)));
                Lc--;
                if (Lc == 0)
                {
                    Lc = Len;
                    ic = 0;
                }
                else ic++;
            }
        }
        // Resets the output counters so a new init always restarts the stream.
        RC4_J = 0;
        RC4_I = 0;
        j = 0;
        // Shuffles the identity permutation using the mixed key bytes. The & 0xFF keeps j and the
        // unsigned byte values in 0..255.
        for (i = 0; i < 256; i++)
        {
            j = (j + ((int)(RC4_State[i]) & 0xFF) + ((int)(pt[i]) & 0xFF)) & 0xFF;
            byte c = RC4_State[i];
            RC4_State[i] = RC4_State[j];
            RC4_State[j] = c;
        }
    }
    /**
     * Each call advances I, moves J by S[I], swaps the two entries and returns the entry at
     * (S[I]+S[J]) & 255.
     */
    public static byte RC4_GetByte()
    {
        RC4_I = (RC4_I + 1) & 0xFF;
        RC4_J = (RC4_J + ((int)(RC4_State[RC4_I]) & 0xFF)) & 0xFF;
        byte c = RC4_State[RC4_I];
        RC4_State[RC4_I] = RC4_State[RC4_J];
        RC4_State[RC4_J] = c;
        int n = ((int)(RC4_State[RC4_I]) & 0xFF) + ((int)(RC4_State[RC4_J]) & 0xFF);
        return (byte)(RC4_State[n & 255]);
    }
    private final static short[] crc_ccitt_table = {
	    (short)0x0000, (short)0x1189, (short)0x2312, (short)0x329B,
	    (short)0x4624, (short)0x57AD, (short)0x6536, (short)0x74BF,
	    (short)0x8C48, (short)0x9DC1, (short)0xAF5A, (short)0xBED3,
	    (short)0xCA6C, (short)0xDBE5, (short)0xE97E, (short)0xF8F7,
	    (short)0x1081, (short)0x0108, (short)0x3393, (short)0x221A,
	    (short)0x56A5, (short)0x472C, (short)0x75B7, (short)0x643E,
	    (short)0x9CC9, (short)0x8D40, (short)0xBFDB, (short)0xAE52,
	    (short)0xDAED, (short)0xCB64, (short)0xF9FF, (short)0xE876,
	    (short)0x2102, (short)0x308B, (short)0x0210, (short)0x1399,
	    (short)0x6726, (short)0x76AF, (short)0x4434, (short)0x55BD,
	    (short)0xAD4A, (short)0xBCC3, (short)0x8E58, (short)0x9FD1,
	    (short)0xEB6E, (short)0xFAE7, (short)0xC87C, (short)0xD9F5,
	    (short)0x3183, (short)0x200A, (short)0x1291, (short)0x0318,
	    (short)0x77A7, (short)0x662E, (short)0x54B5, (short)0x453C,
	    (short)0xBDCB, (short)0xAC42, (short)0x9ED9, (short)0x8F50,
	    (short)0xFBEF, (short)0xEA66, (short)0xD8FD, (short)0xC974,
	    (short)0x4204, (short)0x538D, (short)0x6116, (short)0x709F,
	    (short)0x0420, (short)0x15A9, (short)0x2732, (short)0x36BB,
	    (short)0xCE4C, (short)0xDFC5, (short)0xED5E, (short)0xFCD7,
	    (short)0x8868, (short)0x99E1, (short)0xAB7A, (short)0xBAF3,
	    (short)0x5285, (short)0x430C, (short)0x7197, (short)0x601E,
	    (short)0x14A1, (short)0x0528, (short)0x37B3, (short)0x263A,
	    (short)0xDECD, (short)0xCF44, (short)0xFDDF, (short)0xEC56,
	    (short)0x98E9, (short)0x8960, (short)0xBBFB, (short)0xAA72,
	    (short)0x6306, (short)0x728F, (short)0x4014, (short)0x519D,
	    (short)0x2522, (short)0x34AB, (short)0x0630, (short)0x17B9,
	    (short)0xEF4E, (short)0xFEC7, (short)0xCC5C, (short)0xDDD5,
	    (short)0xA96A, (short)0xB8E3, (short)0x8A78, (short)0x9BF1,
	    (short)0x7387, (short)0x620E, (short)0x5095, (short)0x411C,
	    (short)0x35A3, (short)0x242A, (short)0x16B1, (short)0x0738,
	    (short)0xFFCF, (short)0xEE46, (short)0xDCDD, (short)0xCD54,
	    (short)0xB9EB, (short)0xA862, (short)0x9AF9, (short)0x8B70,
	    (short)0x8408, (short)0x9581, (short)0xA71A, (short)0xB693,
	    (short)0xC22C, (short)0xD3A5, (short)0xE13E, (short)0xF0B7,
	    (short)0x0840, (short)0x19C9, (short)0x2B52, (short)0x3ADB,
	    (short)0x4E64, (short)0x5FED, (short)0x6D76, (short)0x7CFF,
	    (short)0x9489, (short)0x8500, (short)0xB79B, (short)0xA612,
	    (short)0xD2AD, (short)0xC324, (short)0xF1BF, (short)0xE036,
	    (short)0x18C1, (short)0x0948, (short)0x3BD3, (short)0x2A5A,
	    (short)0x5EE5, (short)0x4F6C, (short)0x7DF7, (short)0x6C7E,
	    (short)0xA50A, (short)0xB483, (short)0x8618, (short)0x9791,
	    (short)0xE32E, (short)0xF2A7, (short)0xC03C, (short)0xD1B5,
	    (short)0x2942, (short)0x38CB, (short)0x0A50, (short)0x1BD9,
	    (short)0x6F66, (short)0x7EEF, (short)0x4C74, (short)0x5DFD,
	    (short)0xB58B, (short)0xA402, (short)0x9699, (short)0x8710,
	    (short)0xF3AF, (short)0xE226, (short)0xD0BD, (short)0xC134,
	    (short)0x39C3, (short)0x284A, (short)0x1AD1, (short)0x0B58,
	    (short)0x7FE7, (short)0x6E6E, (short)0x5CF5, (short)0x4D7C,
	    (short)0xC60C, (short)0xD785, (short)0xE51E, (short)0xF497,
	    (short)0x8028, (short)0x91A1, (short)0xA33A, (short)0xB2B3,
	    (short)0x4A44, (short)0x5BCD, (short)0x6956, (short)0x78DF,
	    (short)0x0C60, (short)0x1DE9, (short)0x2F72, (short)0x3EFB,
	    (short)0xD68D, (short)0xC704, (short)0xF59F, (short)0xE416,
	    (short)0x90A9, (short)0x8120, (short)0xB3BB, (short)0xA232,
	    (short)0x5AC5, (short)0x4B4C, (short)0x79D7, (short)0x685E,
	    (short)0x1CE1, (short)0x0D68, (short)0x3FF3, (short)0x2E7A,
	    (short)0xE70E, (short)0xF687, (short)0xC41C, (short)0xD595,
	    (short)0xA12A, (short)0xB0A3, (short)0x8238, (short)0x93B1,
	    (short)0x6B46, (short)0x7ACF, (short)0x4854, (short)0x59DD,
	    (short)0x2D62, (short)0x3CEB, (short)0x0E70, (short)0x1FF9,
	    (short)0xF78F, (short)0xE606, (short)0xD49D, (short)0xC514,
	    (short)0xB1AB, (short)0xA022, (short)0x92B9, (short)0x8330,
	    (short)0x7BC7, (short)0x6A4E, (short)0x58D5, (short)0x495C,
	    (short)0x3DE3, (short)0x2C6A, (short)0x1EF1, (short)0x0F78
    };

    public static int crc16ccit(byte Dt, int crc)
    {
        int DataByte  = ((int)(Dt) & 0xFF);
        int Crc = crc;
        // A table-driven update that shifts right: the low byte XOR the data byte picks the table
        // entry. The entry is masked with 0xFFFF because the shorts are signed, and the caller
        // supplies the start value.
        Crc = (Crc >> 8) ^ (crc_ccitt_table[(Crc ^ DataByte) & 0xFF] & 0xFFFF);
        return (Crc & 0xFFFF);
    }
    /**
     * Sums (index+1)*entry over all 256 table entries, giving one number that changes if any entry
     * changes.
     */
    public static long crctabletest()
    {
        long s = 0;
        for (int crc = 0; crc < 256; crc++)
        {
            s += ((long)(crc + 1)) * ((long)crc_ccitt_table[crc] & 0xFFFF);
        }
        return s;
    }

    /**
     * Returns -2 unless exactly 25 symbols decode, -3 on a CRC mismatch, -4 on a name mismatch,
     * -10 when expired and 0 otherwise. The check reads the name and code from "hfp_settings";
     * sRegName is not read.
     */
    public static int checkRegData(String sRegName, Context a)
    {
        SharedPreferences sharedPref = null;

        sharedPref = a.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
        String regName = sharedPref.getString("reg_name", "");
        String regCode = sharedPref.getString("reg_code", "");

        byte[] rawCode = new byte[32];
        // MaxLen 26 with a required length of 25 rejects longer codes too: 26 or more valid
        // symbols return 26.
        int rawLen = FchatUtils.DecodeToRaw(regCode, rawCode, 26);
        if (rawLen != 25) return -2;

        int crc = 0x5aA3;
        // The first 23 values are checked against the CRC stored in values 23 and 24.
        for (int ik = 0; ik < 23; ik++)
            crc = FchatUtils.crc16ccit(rawCode[ik], crc);

        // Only the low 5 bits of each CRC byte are stored in the code
        if (rawCode[23] != (crc & 0x1f) || rawCode[24] != ((crc >> 8) & 0x1f)) return -3;

        // Bit 0 of value 20 binds the code to the stored name; its CRC is kept in values 21 and
        // 22.
        if ((int)(rawCode[20] & 0x01) != 0)
        {
            regName = regName.toUpperCase();
            int i = regName.length();
            crc = 0x55AE;
            for (int j = 0; j < i; j++)
            {
                int b = regName.charAt(j);
                b &= 0xff;
                // Only the low byte of each character counts, and only values 33..127 are hashed.
                // Spaces are skipped, so "ab c" hashes the same as "ABC".
                if (b > 32 && b < 128)
                    crc = FchatUtils.crc16ccit((byte) b, crc);
            }

            if (rawCode[21] != (crc & 0x1f) || rawCode[22] != ((crc >> 8) & 0x1f)) return -4;
        }
        // Bit 1 of value 20 marks a code that expires.
        if (((int)rawCode[20] & 0x02) == 0)
            return 0; // Not expiring key
        int ey = FchatUtils.readExpire(rawCode);
        // A missing or malformed .expire file gives a value of 0 or below, which skips the date
        // test and returns 0.
        if (ey > 0)
        {
            // ey counts months from the 2000 base. For example, ey 13 adds 13/12 = 1 to the year
            // and gives month 1 + 13%12 = 2.
            int y = 2000 + (ey / 12);
            int m = 1 + (ey % 12);
            Calendar c = Calendar.getInstance();
            int mm = c.get(Calendar.MONTH) + 1;
            int yy = c.get(Calendar.YEAR);
            // The code expires only once the current year/month is strictly later, so the expiry
            // month itself still passes.
            if ( yy > y || (yy == y && mm > m) ) return -10;
        }

        return 0;
    }

    /**
     * Builds the file name from the first 20 values mapped through SYMTABLE32 plus ".expire" in
     * the work dir. It returns -1 if the file is absent and -2 unless exactly 2 bytes are read.
     */
    public static int readExpire(byte[] rawCode)
    {
        String fName = "";
        for (int ib = 0; ib < 20; ib++)
            fName += SYMTABLE32.charAt((int)rawCode[ib] & 0x1f);
        fName += ".expire";
        File fd = new File(MainActivity.fWorkDir, fName);
        if (!fd.exists())
            return -1;
        byte[] exptime = new byte[]{ 0, 0 };
        int l = MainActivity.getDataFromFile(fd, exptime);
        if (l != 2) return -2;
        // Reads the value little-endian: bytes {0x0D, 0x00} give 13.
        return ((int)exptime[0] & 0xff) + ((int)exptime[1] & 0xff) * 256;
    }

    /**
     * Returns lowercase two-digit hex, so {0x0A, 0xFF} gives "0aff". Null or empty input gives "".
     */
    public static String bytesToHex(byte[] bytes)
    {
        if (bytes == null) return "";
        int sz = bytes.length;
        if (sz < 1) return "";
        String sHex = "";
        for(int i = 0; i < sz; i++)
        {
            sHex += String.format((Locale) null, "%1$02x", bytes[i] & 0xff);
        }
        return sHex;
    }

    /**
     * Skips characters outside the alphabet, such as dashes or spaces, and stores each value in
     * 0..31. It stops as soon as MaxLen values are stored, and returns the count.
     */
    public static int DecodeToRaw(String s, byte[] DstArr, int MaxLen)
    {
        int se = s.length();
        int k = 0;
        for (int i = 0; i < se; i++)
        {
            int ch = (int)(s.charAt(i)) & 0xffff;
            if (IsSymbolValid(ch))
            {
                int dg = DecodeSym(ch);
                if (dg >= 0)
                {
                    // Checked only when another valid symbol arrives, so exactly MaxLen symbols
                    // still end normally.
                    if (k >= MaxLen) return k;
                    DstArr[k] = (byte)(dg & 0x1f);
                    k++;
                }
            }
        }
        return k;
    }

    /**
     * The range tests reject everything outside '2'..'9', 'A'..'Z' and 'a'..'z'. The table lookup
     * then rejects letters absent from it, such as 'I' and 'O'.
     */
    public static boolean IsSymbolValid(int c)
    {
    	if (c < 50) return false;
        if (c > 57 && c < 65) return false;
        if (c > 90 && c < 97) return false;
        if (c > 122) return false;
        int n = DecodeSym(c);
        if (n < 0)
            return false;
        return true;
    }

    /**
     * Returns -1 for a character not in SymTableEx; otherwise the value is the same for either
     * case.
     */
    public static int DecodeSym(int c)
    {
        int i = SymTableEx.indexOf(c);
        if (i < 0) return -1;
        return i / 2;
    }
}
