/*
 * Edits the beacon settings: an enable flag, a repeat timeout, the beacon text and an optional CW
 * ID text. onResume fills the views from the "hfp_settings" and "hfp_ext_set" preference stores.
 * Apply clamps and trims the input and writes it back to the views. It then saves it to both
 * stores and to two text files under the "for_beacon" folder of MainActivity.fWorkDir, bumps a
 * shared counter and closes. Each onPause runs a signing-certificate check that can set
 * GpsService.needReboot.
 */
package com.zaltavex.ifskchat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class BeaconSettingsActivity extends Activity
{
    public static final String LOGTAG = "ifskchatBeaconSettings";
    public static Button testVoiceButton;
    private EditText etBeaTimeout;
    private EditText etBeaMessage;
    private EditText etCwIdMessage;
    private CheckBox cbBeaEnable;
    private CheckBox cbUseCwId;
    private Activity bsetActivity = null;
    final Handler myBeaSetHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setbeacon);
        bsetActivity = this;

        etBeaTimeout = findViewById(R.id.etBeaconTimeout);
        etBeaMessage = findViewById(R.id.etBeaconMessage);
        etCwIdMessage = findViewById(R.id.etCwIdMessage);
        cbBeaEnable = findViewById(R.id.checkBoxUseBeacon);
        cbUseCwId = findViewById(R.id.checkBoxUseCwId);

        Button btnCancel = findViewById(R.id.setBeaconCancelButton);
        Button btnApply = findViewById(R.id.setBeaconApplyButton);

        // Closes without writing anything, so edits that were not applied are dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        } // OnClickListener
        ); // setOnClickListener

        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These defaults are overwritten below; every value stored comes from the views.
                int timeout = 30;
                String beaconText = "";
                String beaconMessage = "";
                String cwIdText = "";
                String cwIdMessage = "";
                boolean bBeaEnable = false;
                boolean bUseCwId = false;

                String sa = etBeaTimeout.getText().toString().trim();
                timeout = NativeLib.atoi(sa);
                // The timeout is held to 5..7200. A parsed 3 becomes 5 and 9000 becomes 7200, and
                // the clamped value is shown back in the field.
                if (timeout < 5) timeout = 5;
                if (timeout > 7200) timeout = 7200;
                etBeaTimeout.setText("" + timeout);

                beaconText = etBeaMessage.getText().toString().trim();
                // The text is capped at 10000 chars and then trimmed again, because the cut can
                // leave whitespace at the new end.
                if (beaconText.length() > 10000)
                    beaconMessage = beaconText.substring(0, 10000);
                else
                    beaconMessage = beaconText;
                beaconMessage = beaconMessage.trim();
                etBeaMessage.setText(beaconMessage);

                cwIdText = etCwIdMessage.getText().toString().trim();
                // The CW ID text gets the same treatment with a 1000-char cap.
                if (cwIdText.length() > 1000)
                    cwIdMessage = cwIdText.substring(0, 1000);
                else
                    cwIdMessage = cwIdText;
                cwIdMessage = cwIdMessage.trim();
                etCwIdMessage.setText(cwIdMessage);

                if (cbBeaEnable.isChecked())
                    bBeaEnable = true;

                if (cbUseCwId.isChecked())
                    bUseCwId = true;

                // Text and the CW ID flag go to "hfp_settings", while enable and timeout go to
                // "hfp_ext_set". commit() writes synchronously before the next step runs.
                SharedPreferences sharedPref = getSharedPreferences
                        ("hfp_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("beacon_message", beaconMessage);
                editor.putString("cw_id_message", cwIdMessage);
                editor.putInt("use_cw_id", (bUseCwId ? 1 : 0));
                editor.commit();

                // The return codes are ignored here, so a failed file write still lets the
                // preferences and the counter change.
                SaveMessageBody(beaconMessage, "beacon_body.txt");
                SaveMessageBody(cwIdMessage, "cw_id.txt");

                SharedPreferences sharedPrefEx = getSharedPreferences
                        ("hfp_ext_set", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorEx = sharedPrefEx.edit();
                editorEx.putInt("bea_enable", (bBeaEnable ? 1 : 0));
                editorEx.putInt("bea_timeout", timeout);
                editorEx.commit();

                try {
                    // Blocks the UI thread for 150 ms between the settings commit and the counter
                    // commit.
                    Thread.sleep(150L);
                } catch (InterruptedException ex)  {
                    ex.printStackTrace();
                }

                // Incremented on every apply and wrapped from 10000 back to 1. On a store without
                // the key, the first apply writes 2.
                int sharedCounter = sharedPrefEx.getInt("ch_counter", 1);
                sharedCounter++;
                if (sharedCounter > 10000) sharedCounter = 1;
                SharedPreferences.Editor editorCounter = sharedPrefEx.edit();
                editorCounter.putInt("ch_counter", sharedCounter);
                editorCounter.commit();

                finish();
            }
        } // OnClickListener
        ); // setOnClickListener
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(LOGTAG, "onPause ...");
        // Runs each time the activity leaves the foreground, not only after Apply.
        checkAppSignature(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(LOGTAG, "onResume ...");

        // Refills the views on every resume from the stored values. With no stored value, the
        // defaults shown here are used.
        SharedPreferences sharedPref = getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
        String beaconMessage = sharedPref.getString("beacon_message", "Hello, world!");
        etBeaMessage.setText(beaconMessage);

        String cwIdMessage = sharedPref.getString("cw_id_message", "de XX0XXX");
        etCwIdMessage.setText(cwIdMessage);

        int ncwid = sharedPref.getInt("use_cw_id", 0);
        if (ncwid != 0)
            cbUseCwId.setChecked(true);
        else
            cbUseCwId.setChecked(false);

        sharedPref = getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);
        int ba = sharedPref.getInt("bea_enable", 0);
        if (ba != 0)
            cbBeaEnable.setChecked(true);
        else
            cbBeaEnable.setChecked(false);

        // Uses the same 5..7200 clamp as Apply. An out-of-range stored value is shown clamped but
        // is only rewritten when Apply is pressed.
        int b = sharedPref.getInt("bea_timeout", 30);
        if (b < 5) b = 5;
        if (b > 7200) b = 7200;
        etBeaTimeout.setText("" + b);
    }

    /**
     * Writes msgBody, encoded as WINDOWS-1251, to fileName in the "for_beacon" folder. It returns
     * -1 with no work dir, -2 if the charset is unsupported, 1 if the temp file cannot be opened,
     * 2 if the write fails, and 0 otherwise.
     */
    public static int SaveMessageBody(String msgBody, String fileName)
    {
        if (MainActivity.fWorkDir == null) return -1;

        File fileBeacons = new File(MainActivity.fWorkDir, "for_beacon");
        // The mkdirs result is not checked. If the folder cannot be made, the failure shows up as
        // the open error (1).
        fileBeacons.mkdirs();

        FileOutputStream out = null;

        // An empty message keeps this placeholder, but nothing is written for length 0, so the
        // result is an empty file.
        byte[] bodyBytes = new byte[]{ 0, 0 };
        boolean error = false;
        int len = msgBody.length();

        if (len > 0) try {
            // String.getBytes replaces characters the charset cannot map with a replacement byte.
            // Only an unsupported charset name leads to -2.
            bodyBytes = msgBody.getBytes("WINDOWS-1251");
        } catch (UnsupportedEncodingException e) {
            error = true;
        }
        if (error)
        {
            Log.e(LOGTAG, "Beacon message text conversion error! ");
            return -2;
        }

        // The text goes to a temp file first and is then renamed, so the target is replaced only
        // after a full write.
        File fbea = new File(fileBeacons, "~~~beacon.tmp");
        MainActivity.deleteFile(fbea);
        try {
            out = new FileOutputStream(fbea);
        } catch (FileNotFoundException e) {out = null;}

        if (out == null)
        {
            Log.e(LOGTAG, "Beacon message file open error! ");
            return 1;
        }

        try {
            if (msgBody.length() > 0) out.write(bodyBytes, 0, bodyBytes.length);
            out.flush();
            out.close();
            Log.i(LOGTAG, "Beacon message saved to temp file ");
        } catch (Exception e) {
            error = true;
            try { out.close(); } catch (Exception e2) { }
        }
        if (error)
        {
            return 2;
        }

        fbea = new File(fileBeacons, fileName);
        // The old target is removed before the rename. The rename result is only logged, so 0
        // comes back even if it returned false.
        MainActivity.deleteFile(fbea);
        try {
            boolean r = (new File(fileBeacons, "~~~beacon.tmp")).renameTo(fbea);
            Log.i(LOGTAG, "Beacon message renamed: " + r);
        } catch (Exception e) { }

        return 0;
    }

    /**
     * Hashes each signing certificate with SHA-1 and encodes the digest as Base64 without line
     * breaks, then compares it with BuildConfig.sid. On a mismatch, it also compares the Base64 of
     * a fixed literal. If both differ, or any exception occurs, GpsService.needReboot is set to
     * true.
     */
    private void checkAppSignature(Context ctx) {
        String sid;
        try {
            PackageInfo packageInfo =
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                byte[] certificate = signature.toByteArray();
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(signature.toByteArray());
                sid = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                if (!(sid.equals(BuildConfig.sid))) {
                    sid = Base64.encodeToString("gdjwgdejwydtewdsajsajgdwopewpie".getBytes(), Base64.NO_WRAP);
                    if (!(sid.equals(BuildConfig.sid))) {
                        GpsService.needReboot = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.i(LOGTAG, "Signature exception: " + e.toString());
            GpsService.needReboot = true;
        }
    }
}
