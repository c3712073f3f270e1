/*
 * Runs a scanning camera on a surface view. The constructor registers the view for surface events,
 * startCamera opens a camera and makes the view its preview callback, and each frame then passes
 * through onPreviewFrame to the reader until one decodes. The camera field is shared with the
 * flash methods and is null whenever no camera is open; stopCamera undoes startCamera in reverse
 * order. Delivery is one-shot: after a hit, the handler must be set again before another result
 * can arrive.
 */
package com.Renrivo.android.barcode.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Renrivo.android.barcode.core.CameraUtils;
import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview and decodes each preview frame (NV21) with ZXing; the first code found
 * goes to the result handler.
 */
public class ZXingScanView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Receives the decoded result, at most once per call to setResultHandler.
     */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private ResultHandler resultHandler;

    public ZXingScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera(boolean front) {
        int id = CameraUtils.getCameraId(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        // When no camera faces the requested way, id is -1 and camera 0 is opened instead; a phone
        // with only a back camera at id 0 opens 0 even when front is asked for.
        camera = Camera.open(Math.max(id, 0));
        camera.setPreviewCallback(this);
        startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            // Dropping the callback before release stops frames from arriving for a camera that is
            // going away.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean canToggleFlashMode() {
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Needs an open camera from startCamera; torch or off is written back as a whole parameter
     * set.
     */
    public void enableFlash(boolean enable) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Logger.i("camera preview failed: " + e);
        }
    }

    /**
     * The frame size is read from the camera each time, and the reader uses only the first
     * width*height bytes, the luminance plane of NV21; for 640x480 that is 307200 of the 460800
     * bytes.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultHandler == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // The handler is cleared before it is called, so queued frames and any frame arriving
            // during the call are ignored; a handler that wants a second scan sets itself again.
            ResultHandler handler = resultHandler;
            resultHandler = null;
            handler.handleResult(result);
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    /**
     * Re-attaches the preview when the surface comes back while the camera is still open.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
