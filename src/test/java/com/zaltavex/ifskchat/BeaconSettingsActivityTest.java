/*
 * Checks the beacon settings screen end to end. It opens from the main screen's button and shows
 * its defaults. Apply stores the values in two preference files, trimmed and with the timeout
 * adjusted, and writes the message bodies into the for_beacon folder. Opened again, the screen
 * shows the stored values.
 */
package com.zaltavex.ifskchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BeaconSettingsActivityTest
{
    private static String text(BeaconSettingsActivity b, int id)
    {
        return ((EditText) b.findViewById(id)).getText().toString();
    }

    /**
     * Fills the three text fields, presses apply and checks that the screen closes, which every
     * apply in this test expects.
     */
    private static void apply(BeaconSettingsActivity b, String timeout, String message, String cwId)
    {
        ((EditText) b.findViewById(R.id.etBeaconTimeout)).setText(timeout);
        ((EditText) b.findViewById(R.id.etBeaconMessage)).setText(message);
        ((EditText) b.findViewById(R.id.etCwIdMessage)).setText(cwId);
        b.findViewById(R.id.setBeaconApplyButton).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void applyStoresSettingsAndWritesFiles() throws Exception
    {
        // MainActivity runs first because its onCreate sets fWorkDir, which the file checks below
        // use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BeaconSettingsActivity b = SettingsActivityTest.open(main, R.id.buttonBeacon, BeaconSettingsActivity.class);
        assertEquals("30", text(b, R.id.etBeaconTimeout));
        assertEquals("Hello, world!", text(b, R.id.etBeaconMessage));
        assertEquals("de XX0XXX", text(b, R.id.etCwIdMessage));

        ((CheckBox) b.findViewById(R.id.checkBoxUseBeacon)).setChecked(true);
        ((CheckBox) b.findViewById(R.id.checkBoxUseCwId)).setChecked(true);
        // An unparsable timeout, a message with blanks and a newline around it, and an empty CW
        // ID.
        apply(b, "abc", "  Привет, мир \n", "");

        SharedPreferences set = b.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
        // The test expects the message trimmed, the empty CW ID kept as an empty string, "abc"
        // stored as a timeout of 5, and the counter at 2 after one apply in a fresh environment.
        assertEquals("Привет, мир", set.getString("beacon_message", null));
        assertEquals("", set.getString("cw_id_message", null));
        assertEquals(1, set.getInt("use_cw_id", -1));
        SharedPreferences ext = b.getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);
        assertEquals(1, ext.getInt("bea_enable", -1));
        assertEquals(5, ext.getInt("bea_timeout", -1));
        assertEquals(2, ext.getInt("ch_counter", -1));
        File dir = new File(MainActivity.fWorkDir, "for_beacon");
        assertArrayEquals("Привет, мир".getBytes("windows-1251"),
                Files.readAllBytes(new File(dir, "beacon_body.txt").toPath()));
        // windows-1251 uses one byte per character, so the 11 characters give 11 bytes.
        assertEquals(11, new File(dir, "beacon_body.txt").length());
        assertEquals(0, new File(dir, "cw_id.txt").length());

        // Opened again, the screen shows what was stored.
        b = SettingsActivityTest.open(main, R.id.buttonBeacon, BeaconSettingsActivity.class);
        assertEquals("5", text(b, R.id.etBeaconTimeout));
        assertEquals("Привет, мир", text(b, R.id.etBeaconMessage));
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxUseBeacon)).isChecked());
        apply(b, "9000", "CQ", " de R1ABC ");
        // 9000 is expected back as 7200, the CW ID trimmed and the counter one higher, at 3.
        assertEquals(7200, ext.getInt("bea_timeout", -1));
        assertEquals("de R1ABC", set.getString("cw_id_message", null));
        assertEquals(3, ext.getInt("ch_counter", -1));
    }
}
