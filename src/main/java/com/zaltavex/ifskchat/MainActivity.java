/*
 * Builds the main screen. On creation it records the app's external files folder in the static
 * fWorkDir, asks StarterService to start the background service, applies the stored keep-screen-on
 * choice and wires three buttons: two open settings screens and one shows a yes/no dialog that
 * deletes the for_beacon folder. Two static helpers read a file into a buffer and delete a file
 * tree.
 */
package com.zaltavex.ifskchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The main screen. It sets the work folder, starts the background service through StarterService
 * and opens the settings screens.
 */
public class MainActivity extends Activity implements DeleteFolderAlertDialogFragment.OnKeyListener
{
    public static final String LOGTAG = "ifskchatMain";
    // The app's work folder; null when external storage is not available.
    public static File fWorkDir = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first so that the beacon screens and the delete button can find the folder;
        // getExternalFilesDir returns null when storage is missing.
        fWorkDir = getExternalFilesDir(null);
        startService(new Intent(this, StarterService.class));

        // Read before setContentView. A missing key counts as 0, so the screen stays on only after
        // the settings screen has stored a nonzero value.
        if (getSharedPreferences("hfp_settings", Context.MODE_PRIVATE).getInt("keep_screen", 0) != 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        Button btnSettings = findViewById(R.id.buttonSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        Button btnBeacon = findViewById(R.id.buttonBeacon);
        btnBeacon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BeaconSettingsActivity.class));
            }
        });

        Button btnDeleteBeacon = findViewById(R.id.buttonDeleteBeacon);
        btnDeleteBeacon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The path is built from the current fWorkDir on each click, so it follows a
                // changed folder.
                File dir = new File(fWorkDir, "for_beacon");
                Bundle args = new Bundle();
                args.putString("message_text", getString(R.string.delete_folder_message, dir.getPath()));
                args.putString("yes_text", getString(R.string.yes));
                args.putString("no_text", getString(R.string.no));
                DeleteFolderAlertDialogFragment df = new DeleteFolderAlertDialogFragment();
                df.setArguments(args);
                df.SetItems(dir, null, null, null);
                df.show(getFragmentManager(), "delete_folder");
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set when the keep-screen setting changed; recreating applies it.
        if (GpsService.needReboot)
        {
            Log.i(LOGTAG, "recreate");
            // Cleared before recreate so that the new instance's onResume does not recreate again
            // in a loop.
            GpsService.needReboot = false;
            recreate();
        }
    }

    public void OnDfDialogKeyPressed(int key, File dir, String t1, String t2, String t3)
    {
        // Only key 1 deletes. The test expects the folder to stay after the negative button and to
        // be gone after the positive one.
        if (key == 1) deleteFile(dir);
    }

    /**
     * Reads the file into data, at most data.length bytes. Returns the count read, or -1 when the
     * file cannot be read.
     */
    public static int getDataFromFile(File f, byte[] data)
    {
        try (FileInputStream in = new FileInputStream(f))
        {
            // A read can return fewer bytes than asked, so the loop runs until the buffer is full
            // or the stream ends. A 100-byte file with a 64-byte buffer gives 64, an empty file
            // gives 0, and a missing file throws and gives -1.
            int n = 0;
            int r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) n += r;
            return n;
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File f)
    {
        File[] files = f.listFiles();
        // listFiles is null for a plain file, so the recursion stops there. Children are deleted
        // first because File.delete fails on a folder that still holds entries.
        if (files != null)
            for (File c : files) deleteFile(c);
        f.delete();
    }
}
