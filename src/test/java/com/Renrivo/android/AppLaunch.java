/*
 * Drives one whole scan and prints what came back instead of asserting it. The launcher activity
 * is found from the manifest, and the scanner is started from it for a result and fed one preview
 * frame. The text comes from the system property text, so a run can scan any string.
 */
package com.Renrivo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.activities.CameraActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher does, then scans a QR code of -Dtext with the scanner
 * screen as a caller would. Robolectric stands in for the phone, its shadow camera for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager answers from the manifest's launcher entry, so the test follows
        // whichever activity is declared there.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity opened = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Launcher opened " + opened.getClass().getName());

        opened.startActivityForResult(new Intent(opened, CameraActivity.class), 1);
        // The intent the launcher just started is taken from its shadow, so the scanner gets
        // exactly what a caller sends.
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class, shadowOf(opened).getNextStartedActivity()).setup().get();
        // The frame goes straight to the scan view's preview callback, the same path a real camera
        // frame takes.
        shadowOf(CameraActivityTest.camera(scanner)).invokePreviewCallback(CameraActivityTest.frame(System.getProperty("text", "Hello, scanner")));
        System.out.println("CameraActivity returned result code " + shadowOf(scanner).getResultCode() + " with text: "
                + shadowOf(scanner).getResultIntent().getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT));
    }
}
