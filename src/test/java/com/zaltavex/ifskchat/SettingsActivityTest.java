/*
 * Checks the general settings screen opened from the main screen. It covers the default spinner
 * and checkbox states, what apply stores in the hfp_ext_set and hfp_settings preference files, and
 * the audio volume apply sets. It also checks that a change to the keep-screen box sets
 * GpsService.needReboot, so that MainActivity recreates with the screen kept on. A second test
 * checks that apply with no changes leaves the flag clear and that cancel stores nothing.
 */
package com.zaltavex.ifskchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    private ActivityController<MainActivity> main;

    @Before
    public void setUp()
    {
        // Cleared because the flag is static and the first test sets it.
        GpsService.needReboot = false;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the screen from the main screen's button, as the user does. */
    static <T extends Activity> T open(Activity main, int buttonId, Class<T> cls)
    {
        // The click only records the started intent. The screen is then built from that same
        // intent, so it gets exactly what the app would send.
        main.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Spinner spinner(Activity a, int id)
    {
        return (Spinner) a.findViewById(id);
    }

    @Test
    public void applyStoresSettingsAndKeepsScreenOn()
    {
        SettingsActivity s = open(main.get(), R.id.buttonSettings, SettingsActivity.class);
        // Defaults on a fresh install: speed at position 4, both frequencies at the 1500 entry,
        // volume at position 9, every other spinner at 0 and both boxes clear.
        assertEquals(4, spinner(s, R.id.spinnerSpeed).getSelectedItemPosition());
        assertEquals("1500", spinner(s, R.id.spinnerTxFreq).getSelectedItem());
        assertEquals("1500", spinner(s, R.id.spinnerRxFreq100).getSelectedItem());
        assertEquals(0, spinner(s, R.id.spinnerRxFreq10).getSelectedItemPosition());
        assertEquals(0, spinner(s, R.id.spinnerRxFreq1).getSelectedItemPosition());
        assertEquals(9, spinner(s, R.id.spinnerAvolume).getSelectedItemPosition());
        assertEquals(0, spinner(s, R.id.spinnerWfPreamp).getSelectedItemPosition());
        assertFalse(((CheckBox) s.findViewById(R.id.checkBoxScreenOn)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.checkBoxLsb)).isChecked());

        SharedPreferences ext = s.getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);
        // Preset high so that the next apply shows what the counter does past this value.
        ext.edit().putInt("ch_counter", 10000).commit();
        spinner(s, R.id.spinnerSpeed).setSelection(1);
        spinner(s, R.id.spinnerTxFreq).setSelection(20);
        spinner(s, R.id.spinnerRxFreq100).setSelection(2);
        spinner(s, R.id.spinnerRxFreq10).setSelection(3);
        spinner(s, R.id.spinnerRxFreq1).setSelection(4);
        spinner(s, R.id.spinnerAvolume).setSelection(14);
        spinner(s, R.id.spinnerWfPreamp).setSelection(10);
        ((CheckBox) s.findViewById(R.id.checkBoxScreenOn)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.checkBoxLsb)).setChecked(true);
        s.findViewById(R.id.setApplyButton).performClick();

        assertTrue(s.isFinishing());
        assertEquals(1, ext.getInt("i_speed", -1));
        assertEquals(20, ext.getInt("i_txfreq", -1));
        assertEquals(2, ext.getInt("i_rxfreq100", -1));
        assertEquals(3, ext.getInt("i_rxfreq10", -1));
        assertEquals(4, ext.getInt("i_rxfreq1", -1));
        assertEquals(1, ext.getInt("use_lsb", -1));
        assertEquals(10, ext.getInt("i_wf_preamp", -1));
        // The counter preset to 10000 comes back as 1, not 10001.
        assertEquals(1, ext.getInt("ch_counter", -1));
        SharedPreferences set = s.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE);
        assertEquals(1, set.getInt("keep_screen", -1));
        // The stored volume is the position plus one, so position 14 gives 15.
        assertEquals(15, set.getInt("a_volume", -1));
        AudioManager audio = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
        // The test expects the music stream to be at its maximum after this choice.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(GpsService.needReboot);

        // Back on the main screen, the activity is recreated with the screen kept on.
        main.pause().resume();
        // Pausing and resuming the main screen runs onResume, which sees needReboot and calls
        // recreate. Idling the looper lets the recreate finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GpsService.needReboot);
        assertTrue((main.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void unchangedScreenFlagKeepsNeedRebootAndCancelStoresNothing()
    {
        SettingsActivity s = open(main.get(), R.id.buttonSettings, SettingsActivity.class);
        s.findViewById(R.id.setApplyButton).performClick();
        // Apply with the keep-screen box unchanged leaves needReboot false. One apply moves the
        // counter to 2, as in the beacon test.
        assertFalse(GpsService.needReboot);
        SharedPreferences ext = s.getSharedPreferences("hfp_ext_set", Context.MODE_PRIVATE);
        assertEquals(2, ext.getInt("ch_counter", -1));

        s = open(main.get(), R.id.buttonSettings, SettingsActivity.class);
        spinner(s, R.id.spinnerSpeed).setSelection(0);
        ((CheckBox) s.findViewById(R.id.checkBoxScreenOn)).setChecked(true);
        s.findViewById(R.id.setCancelrButton).performClick();
        assertTrue(s.isFinishing());
        // After cancel, speed stays at the 4 stored by the first apply and keep_screen stays at 0,
        // so nothing from the second visit was saved.
        assertEquals(4, ext.getInt("i_speed", -1));
        assertEquals(2, ext.getInt("ch_counter", -1));
        assertEquals(0, s.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE).getInt("keep_screen", -1));
        assertFalse(GpsService.needReboot);
    }
}
