/*
 * Lets the user edit modem and display settings, loading them from two private preference files in
 * onResume and writing them back when Apply is pressed. The views are looked up in onCreate, and
 * both onResume and the Apply listener rely on those fields being set. Apply stores the speed,
 * frequency, LSB and preamp indexes in "hfp_ext_set", then bumps a wrapping change counter there.
 * It then stores keep-screen and volume in "hfp_settings", and applies a changed volume to the
 * music stream through setVolume. aVol and iScreenOn hold the values read in onResume so that
 * Apply can detect changes.
 */
package com.zaltavex.ifskchat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public class SettingsActivity extends Activity {

    private CheckBox cbScreenOn;
    private CheckBox cbLsb;

    private Spinner spinSpeed;
    private Spinner spinTxFreq;

    private Spinner spinRxFreq100;
    private Spinner spinRxFreq10;
    private Spinner spinRxFreq1;
    private Spinner spinAvolume;

    private Spinner spinWfPreamp;

    /**
     * Stored volume as read in onResume or last written by Apply. It equals the volume spinner
     * index plus one, and Apply only saves and applies a selection that differs from it.
     */
    private int aVol = -1;
    /**
     * Keep-screen flag as loaded in onResume, compared against the checkbox when Apply is pressed.
     */
    private int iScreenOn = 0;

    static final public String LOGTAG = "ifskchatSetActivity";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        cbScreenOn = this.findViewById(R.id.checkBoxScreenOn);
        cbLsb = this.findViewById(R.id.checkBoxLsb);

        spinSpeed = this.findViewById(R.id.spinnerSpeed);
        spinTxFreq = this.findViewById(R.id.spinnerTxFreq);
        spinRxFreq100 = this.findViewById(R.id.spinnerRxFreq100);
        spinRxFreq10 = this.findViewById(R.id.spinnerRxFreq10);
        spinRxFreq1 = this.findViewById(R.id.spinnerRxFreq1);
        spinAvolume = this.findViewById(R.id.spinnerAvolume);
        spinWfPreamp = this.findViewById(R.id.spinnerWfPreamp);


        Button btnCancel = findViewById(R.id.setCancelrButton);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnApply = findViewById(R.id.setApplyButton);
        btnApply.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                int iNewScreenOn;
                int bLsb;
                int indexSpeed;
                int indexWfPreamp;
                int indexTxFreq;
                int indexRxFreq100, indexRxFreq10, indexRxFreq1;

                int iNewVol;

                iNewScreenOn = 0;

                if (cbScreenOn.isChecked()) {
                    iNewScreenOn = 1;
                } else {
                    iNewScreenOn = 0;
                }
                // A keep-screen choice that differs from the one onResume loaded sets a static
                // flag on GpsService; an unchanged choice leaves the flag as it was.
                if (iNewScreenOn != iScreenOn) GpsService.needReboot = true;

                bLsb = 0;
                if (cbLsb.isChecked()) bLsb = 1;


                indexSpeed = (int) spinSpeed.getSelectedItemId();
                Log.i(LOGTAG, "speedIndex=" + indexSpeed);

                indexWfPreamp = (int) spinWfPreamp.getSelectedItemId();
                // Clamps the index to 0..10 before storing; onResume clamps the loaded value the
                // same way.
                if(indexWfPreamp > 10) indexWfPreamp = 10;
                else if(indexWfPreamp < 0) indexWfPreamp = 0;

                Log.i(LOGTAG, "indexWfPreamp=" + indexWfPreamp);

                // Masking with 0xFF keeps only the low byte, so stored indexes lie in 0..255. The
                // log derives the frequency from the index: index 10 gives 500 + 10*100 = 1500 Hz.
                indexTxFreq = (int) spinTxFreq.getSelectedItemId() & 0xFF;

                Log.i(LOGTAG, "TxFreq: " + (500 + indexTxFreq * 100) + " Hz  Index=" + indexTxFreq);

                indexRxFreq100 = (int) spinRxFreq100.getSelectedItemId() & 0xFF;
                indexRxFreq10 = (int) spinRxFreq10.getSelectedItemId() & 0xFF;
                indexRxFreq1 = (int) spinRxFreq1.getSelectedItemId() & 0xFF;

                // RX frequency is built from three digit spinners on a 400 Hz base. For example,
                // indexes 11, 0 and 0 (the onResume defaults) give 400 + 1100 + 0 + 0 = 1500 Hz.
                Log.i(LOGTAG, "RxFreq: " + (400 + indexRxFreq100 * 100 + indexRxFreq10 * 10 + indexRxFreq1) + " Hz  Indexes: "
                        + indexRxFreq100 + " " + indexRxFreq10 + " " + indexRxFreq1);

                SharedPreferences sharedpreferences;
                SharedPreferences.Editor editor;

                sharedpreferences = getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();

                editor.putInt("i_speed", indexSpeed);
                editor.putInt("i_txfreq", indexTxFreq);
                editor.putInt("i_rxfreq100", indexRxFreq100);
                editor.putInt("i_rxfreq10", indexRxFreq10);
                editor.putInt("i_rxfreq1", indexRxFreq1);
                editor.putInt("use_lsb", bLsb);
                editor.putInt("i_wf_preamp", indexWfPreamp);
                // commit writes synchronously, so these values are stored before the counter below
                // is read and written in a second commit.
                editor.commit();

                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Bump the change counter, wrapping back to 1 after 10000
                int iCounter = sharedpreferences.getInt("ch_counter", 1);

                // With no stored counter the default 1 becomes 2. A stored 10000 becomes 10001 and
                // is reset to 1, so the value stays within 1..10000.
                iCounter++;
                if (iCounter > 10000) iCounter = 1;

                editor = sharedpreferences.edit();
                editor.putInt("ch_counter", iCounter);
                editor.commit();

                sharedpreferences = getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("keep_screen", iNewScreenOn);

                iNewVol = (int) spinAvolume.getSelectedItemId() & 0xFF;
                // Spinner index 9 means volume 10, the onResume default. Only a value that differs
                // from aVol is saved and sent to setVolume.
                if (aVol != (iNewVol + 1)) {
                    aVol = iNewVol + 1;
                    editor.putInt("a_volume", aVol);
                    setVolume(aVol);
                }
                // keep_screen is always written here, whether or not the volume changed.
                editor.commit();

                finish();
            }
        });

    }


    protected void onResume() {
        super.onResume();
        SharedPreferences settings;
        SharedPreferences settingsExt;

        Log.i(LOGTAG, "onResume ...");

        settingsExt = this.getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);

        // Defaults apply when a key is missing, as on first launch. txFreq 10 and rxFreq100 11
        // both work out to 1500 Hz under the formulas logged by Apply.
        int speed = settingsExt.getInt("i_speed", 4);
        int txFreq = settingsExt.getInt("i_txfreq", 10);
        int rxFreq100 = settingsExt.getInt("i_rxfreq100", 11);
        int rxFreq10 = settingsExt.getInt("i_rxfreq10", 0);
        int rxFreq1 = settingsExt.getInt("i_rxfreq1", 0);
        int bUseLsb = settingsExt.getInt("use_lsb", 0);
        int iWfPreamp = settingsExt.getInt("i_wf_preamp", 0);

        if(iWfPreamp > 10) iWfPreamp = 10;
        else if(iWfPreamp < 0) iWfPreamp = 0;

        spinSpeed.setSelection(speed);
        spinTxFreq.setSelection(txFreq);

        spinRxFreq100.setSelection(rxFreq100);
        spinRxFreq10.setSelection(rxFreq10);
        spinRxFreq1.setSelection(rxFreq1);
        spinWfPreamp.setSelection(iWfPreamp);

        settings = this.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
        aVol = settings.getInt("a_volume", 10);

        // Converts the stored volume back to a spinner index clamped to 0..14, so the default of
        // 10 selects index 9.
        int i = aVol - 1;
        if (i < 0) i = 0;
        else if (i > 14) i = 14;
        spinAvolume.setSelection(i);

        iScreenOn = settings.getInt("keep_screen", 0);
        if (iScreenOn != 0) cbScreenOn.setChecked(true);
        else cbScreenOn.setChecked(false);

        if (bUseLsb != 0) cbLsb.setChecked(true);
        else cbLsb.setChecked(false);


    }


    /**
     * Sets the music stream volume from a value on a 0..15 scale, and routes this activity's
     * hardware volume keys to that stream.
     */
    public void setVolume(int v) {
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        int iMaxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Log.i(LOGTAG, "Max audio volume: " + iMaxVol);

        // Volume is given on a 0..15 scale; rescale to the stream's range
        if (iMaxVol != 15) {
            // Integer scaling: with a stream maximum of 25, v = 10 becomes 250 / 15 = 16. The
            // division truncates, so small values can drop to 0 on streams with a low maximum.
            v = (v * iMaxVol) / 15;
        }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        Log.i(LOGTAG, "New volume: " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

}
