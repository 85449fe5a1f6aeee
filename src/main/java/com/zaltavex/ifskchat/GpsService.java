package com.zaltavex.ifskchat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * The background service. It runs in the foreground with an ongoing notification, from onCreate
 * until onDestroy.
 */
public class GpsService extends Service
{
    static final public String LOGTAG = "ifskchatGpsService";
    static final String CHANNEL_ID = "ifskchat_service";
    static final int NOTIFICATION_ID = 1;

    // Read by StarterService, so the service is started only once.
    public static boolean isRunning = false;
    // Set by the settings screens; MainActivity recreates itself on resume when it is set.
    public static boolean needReboot = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i(LOGTAG, "onCreate");
        isRunning = true;

        Notification.Builder builder;
        // From API 26 a notification needs a channel.
        if (Build.VERSION.SDK_INT >= 26)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy()
    {
        Log.i(LOGTAG, "onDestroy");
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
