/*
 * Tests the scanner screen under Robolectric. Each test builds the activity fully with setup, then
 * drives it through its camera's shadow, the toolbar menu, a broadcast or intent extras, and reads
 * the finish result. The helpers build NV21 frames, reach the camera inside the scan view and
 * register cameras by facing; frame and camera are public so the launch test can use them.
 */
package com.Renrivo.android.barcode.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.Renrivo.android.barcode.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** A 640x480 NV21 frame, white, with a QR code of the text when there is one. */
    public static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luminance plane plus a half-size chroma plane: 640*480 = 307200
        // luminance bytes and 460800 bytes in all, every byte set to 255 so the frame reads as
        // white.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++)
                for (int x = 0; x < 400; x++)
                    if (code.get(x, y))
                        data[(y + 40) * 640 + x + 120] = 0;
        }
        return data;
    }

    public static Camera camera(CameraActivity activity) {
        // Reads the private field named camera from the view with id zxingCamera, so renaming that
        // field breaks every test that uses this helper.
        return ReflectionHelpers.getField(activity.findViewById(R.id.zxingCamera), "camera");
    }

    private static CameraActivity start(Intent intent) {
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private static String result(CameraActivity activity) {
        // A scan or a close must finish the activity with result code REQUEST_IMAGE_CAPTURE; the
        // text is returned for the caller to check.
        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT);
    }

    private static void addCameras(int... facings) {
        // Camera ids follow the argument order, so with BACK then FRONT the back camera is 0 and
        // the front one is 1.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Test
    public void scanReturnsTheTextAndVibrates() throws Exception {
        CameraActivity activity = start(null);
        // A blank frame holds no code, so the activity must keep running.
        shadowOf(camera(activity)).invokePreviewCallback(frame(null));
        assertFalse(activity.isFinishing());

        shadowOf(camera(activity)).invokePreviewCallback(frame("scanned text"));
        assertEquals("scanned text", result(activity));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void finishBroadcastClosesWithEmptyText() {
        CameraActivity activity = start(null);
        activity.sendBroadcast(new Intent("BROADCAST_FINISH_CAMERA_ACTIVITY"));
        // Running the main looper delivers the broadcast before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", result(activity));
    }

    @Test
    public void positiveAutoCloseClosesWithEmptyText() throws Exception {
        CameraActivity stays = start(new Intent().putExtra(CameraActivity.INTENT_EXTRA_AUTO_CLOSE, 0));
        CameraActivity closes = start(new Intent().putExtra(CameraActivity.INTENT_EXTRA_AUTO_CLOSE, 50));
        // Waits at most 100 times 50 milliseconds, five seconds in all, for the closing activity;
        // an extra of 0 must not close the other one.
        for (int i = 0; i < 100 && !closes.isFinishing(); i++)
            Thread.sleep(50);
        assertEquals("", result(closes));
        assertFalse(stays.isFinishing());
    }

    @Test
    public void flashItemTogglesTorchAndStoredState() {
        CameraActivity activity = start(null);
        Menu menu = ((Toolbar) activity.findViewById(R.id.tbMain)).getMenu();
        // The shadow camera's default parameters offer no torch, so the item starts hidden.
        assertFalse(menu.findItem(R.id.item_menu_flash).isVisible());

        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        activity.invalidateOptionsMenu();
        // Idling the looper lets the invalidated menu rebuild, so visibility reflects the new
        // torch support.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.item_menu_flash).isVisible());
        // Icon alpha 100 marks the flash as off and 255 as on; each click flips the torch and the
        // stored preference together.
        assertEquals(100, menu.findItem(R.id.item_menu_flash).getIcon().getAlpha());

        shadowOf(activity).clickMenuItem(R.id.item_menu_flash);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_BARCODE_CAMERA_FLASH", false));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(255, menu.findItem(R.id.item_menu_flash).getIcon().getAlpha());

        shadowOf(activity).clickMenuItem(R.id.item_menu_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(100, menu.findItem(R.id.item_menu_flash).getIcon().getAlpha());
    }

    @Test
    public void switchItemShowsOnlyWithBothCamerasAndNotOnFront() {
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraActivity backOnly = start(null);
        assertFalse(((Toolbar) backOnly.findViewById(R.id.tbMain)).getMenu().findItem(R.id.item_menu_camera_switch).isVisible());

        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraActivity front = start(new Intent().putExtra(CameraActivity.INTENT_EXTRA_FRONT_CAMERA, true));
        // With the front-camera extra, the front camera, id 1, is opened and no switch is offered.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(((Toolbar) front.findViewById(R.id.tbMain)).getMenu().findItem(R.id.item_menu_camera_switch).isVisible());

        CameraActivity back = start(null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((Toolbar) back.findViewById(R.id.tbMain)).getMenu().findItem(R.id.item_menu_camera_switch).isVisible());
        // Switching reopens on the other camera, id 1, and the preview must be running again.
        shadowOf(back).clickMenuItem(R.id.item_menu_camera_switch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(back)).isPreviewing());
    }

    @Test
    public void homeCloses() {
        CameraActivity activity = start(null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
