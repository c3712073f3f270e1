/*
 * Finds cameras by the way they face, asking each camera id in turn for its info. The scanner uses
 * this to choose the camera to open and to decide whether offering a switch makes sense.
 */
package com.Renrivo.android.barcode.core;

import android.hardware.Camera;

public class CameraUtils {

    public static boolean hasBackAndFront() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0 && getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /**
     * @return the id of the first camera facing that way, -1 when the device has none
     */
    public static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing)
                return id;
        }
        return -1;
    }
}
