/*
 * Drives the startup chain and the delete button under Robolectric. The main screen starts
 * StarterService, whose handler starts GpsService once. GpsService shows an ongoing foreground
 * notification and clears isRunning on destroy, and StarterService's worker thread ends when it is
 * destroyed. The beacon folder is deleted only on the positive button.
 */
package com.zaltavex.ifskchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private Application app;

    /**
     * The static flags can carry over between tests, so each test starts with both false.
     */
    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        GpsService.isRunning = false;
        GpsService.needReboot = false;
    }

    @Test
    public void launchStartsGpsServiceThroughStarterService()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService takes started intents off a queue, so each call sees the next one,
        // and null when none remain.
        Intent starter = shadowOf(app).getNextStartedService();
        assertEquals(StarterService.class.getName(), starter.getComponent().getClassName());

        ServiceController<StarterService> sc = Robolectric.buildService(StarterService.class, starter).create();
        // Robolectric records startService without running the service, so the handler is called
        // by hand.
        sc.get().onHandleIntent(starter);
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(GpsService.class.getName(), gps.getComponent().getClassName());

        ServiceController<GpsService> gc = Robolectric.buildService(GpsService.class, gps).create();
        assertTrue(GpsService.isRunning);
        Notification n = shadowOf(gc.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Already running: nothing more is started.
        sc.get().onHandleIntent(starter);
        assertNull(shadowOf(app).getNextStartedService());

        gc.destroy();
        assertFalse(GpsService.isRunning);
    }

    @Test
    public void destroyedStarterServiceEndsItsWorkerThread() throws Exception
    {
        ServiceController<StarterService> sc = Robolectric.buildService(StarterService.class).create();
        // The worker's looper is a private field of IntentService, read by reflection to reach its
        // thread.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Thread worker = ((Looper) looper.get(sc.get())).getThread();
        sc.destroy();
        // Waits at most 5 seconds, so a thread that does not end fails the assertion instead of
        // hanging the test.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void deleteButtonDeletesBeaconFolderOnlyOnYes()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Writes a body file first so that the dialog has something to delete; 0 is the expected
        // success result.
        assertEquals(0, BeaconSettingsActivity.SaveMessageBody("CQ", "beacon_body.txt"));
        File dir = new File(MainActivity.fWorkDir, "for_beacon");

        AlertDialog dialog = showDeleteDialog(main);
        assertEquals(app.getString(R.string.delete_folder_message, dir.getPath()),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's posted work before the file check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "beacon_body.txt").exists());

        showDeleteDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dir.exists());
    }

    private static AlertDialog showDeleteDialog(MainActivity main)
    {
        main.findViewById(R.id.buttonDeleteBeacon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
