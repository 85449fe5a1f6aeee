/*
 * An IntentService that checks GpsService's static running flag for each delivered intent and
 * starts GpsService when the flag is not set. On API 26 and later it uses the foreground-start
 * call.
 */
package com.zaltavex.ifskchat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

// Starts GpsService if it is not already running
public class StarterService extends IntentService {

	static final public String LOGTAG = "ifskchatStarterService";

	/**
	 * Counts the intents handled since the service was last created. onCreate resets it, and it is
	 * used only in the log.
	 */
	static int handleCounter = 0;


	public StarterService() {
		super("ifskchatStarterService");
		// With redelivery on, an intent that was still being handled when the process was killed
		// is delivered again when the service restarts.
		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(LOGTAG, "onCreate");
		handleCounter = 0;
	}

	@Override
	public void onDestroy() {
		Log.i(LOGTAG, "onDestroy");
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		Log.i(LOGTAG, "onHandleIntent: " + handleCounter++ );

		Intent intentGps;

		if (GpsService.isRunning) {
			Log.i(LOGTAG, "Gps Service already running");
		} else {
			Log.i(LOGTAG, "Gps Service starting...");
			intentGps = new Intent(this.getApplicationContext(), GpsService.class);
			// From API 26, a service started from the background must be started with
			// startForegroundService.
			if (Build.VERSION.SDK_INT >= 26) {
				this.getApplicationContext().startForegroundService(intentGps);
			} else {
				this.getApplicationContext().startService(intentGps);
			}
		}
	}

}
