/*
 * Runs a full-screen barcode scanner and hands the decoded text back to the calling activity
 * through setResult, then finishes. Camera work is delegated to ZXingScanView: onResume starts it
 * and registers this activity as result handler, onPause stops it, and handleResult receives each
 * decode. Two other exits return an empty result instead: an optional auto-close timer set up from
 * an intent extra, and a broadcast caught by a receiver that lives from onCreate to onDestroy. The
 * options menu toggles the flash, with its state stored in shared preferences, and switches
 * between front and back cameras.
 */
package com.Renrivo.android.barcode.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.Renrivo.android.barcode.R;
import com.Renrivo.android.barcode.core.CameraUtils;
import com.Renrivo.android.barcode.views.ZXingScanView;
import com.google.zxing.Result;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends AppCompatActivity implements ZXingScanView.ResultHandler {
    /**
     * Passed as the result code, not a request code, to every setResult call in this class; the
     * home/up exit finishes without setting a result.
     */
    public static int REQUEST_IMAGE_CAPTURE = 44812;

    /**
     * Result extra key; it carries the scanned text, or an empty string when the timer or the
     * finish broadcast closed the scanner.
     */
    public static String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";
    /**
     * Only the presence of this extra is checked, so any value, even false, forces the front
     * camera.
     */
    public static String INTENT_EXTRA_FRONT_CAMERA = "INTENT_EXTRA_FRONT_CAMERA";

    /**
     * Int extra in milliseconds; missing, zero or negative values leave the timer unset.
     */
    public static String INTENT_EXTRA_AUTO_CLOSE = "INTENT_EXTRA_AUTO_CLOSE";

    private static final String BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY";

    private static final String PREF_BARCODE_CAMERA_FLASH = "PREF_BARCODE_CAMERA_FLASH";

    /**
     * Front-camera choice made through the menu toggle, kept apart from mFrontCamera, which comes
     * from the intent; onResume uses the front camera if either is true.
     */
    private boolean isFrontCamera;

    private ZXingScanView mScannerView;
    private boolean mFrontCamera;

    private MenuItem flashMenuItem;
    private MenuItem toggleMenuItem;

    private Timer timer;
    private TimerTask timerTask;

    private BroadcastReceiver finishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Guards against a null intent or a missing action before comparing, so only this
            // exact action closes the scanner.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(BROADCAST_FINISH_ACTIVITY)) {

                Bundle extras = new Bundle();
                extras.putString(INTENT_QR_CODE_RESULT, "");
                Intent returnIntent = new Intent();
                returnIntent.putExtras(extras);
                CameraActivity.this.setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_camera);

        mScannerView = findViewById(R.id.zxingCamera);

        if (getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_FRONT_CAMERA))
            mFrontCamera = true;

        setSupportActionBar(findViewById(R.id.tbMain));
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // For example, an extra of 30000 schedules the timer task to close the scanner with an
        // empty result after 30 seconds.
        if (getIntent() != null && getIntent().hasExtra(INTENT_EXTRA_AUTO_CLOSE) && getIntent().getIntExtra(INTENT_EXTRA_AUTO_CLOSE, -1) > 0) {

            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    Bundle extras = new Bundle();
                    extras.putString(INTENT_QR_CODE_RESULT, "");
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(extras);
                    setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
                    finish();
                }
            };
            timer.schedule(timerTask, getIntent().getIntExtra(INTENT_EXTRA_AUTO_CLOSE, 60 * 1000));
        }

        // Registered in onCreate and unregistered in onDestroy, so the broadcast can close the
        // scanner even while it is paused.
        registerReceiver(finishActivityReceiver, new IntentFilter(BROADCAST_FINISH_ACTIVITY));
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        // The camera is restarted on each resume because onPause releases it.
        mScannerView.startCamera(mFrontCamera || isFrontCamera); // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(finishActivityReceiver);

        // Activity wird beendet - Timer entsorgen
        if (timer != null) {
            try {
                // Both the task and the timer are cancelled so a pending auto-close cannot fire
                // after the activity is destroyed.
                timerTask.cancel();
                timer.cancel();
                timerTask = null;
                timer = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        flashMenuItem = menu.findItem(R.id.item_menu_flash);
        toggleMenuItem = menu.findItem(R.id.item_menu_camera_switch);

        if (mScannerView.canToggleFlashMode()) {
            Drawable icon = flashMenuItem.getIcon();

            // Reading the stored flag restores the last flash choice when the scanner opens again.
            boolean isFlashActivated = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this).getBoolean(PREF_BARCODE_CAMERA_FLASH, false);
            // Full opacity (255) shows the flash as on, and a dimmed icon (100) shows it as off.
            icon.setAlpha(isFlashActivated ? 255 : 100);

            flashMenuItem.setIcon(icon);

            mScannerView.enableFlash(isFlashActivated);
        } else {
            flashMenuItem.setVisible(false);
        }

        // Switching cameras makes no sense with a single camera or when the caller forced the
        // front camera.
        if (!CameraUtils.hasBackAndFront() || mFrontCamera)
            toggleMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();
        if (id == R.id.item_menu_flash) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this);
            // Inverts the stored value; with no stored value the default false becomes true, so
            // the first tap turns the flash on.
            boolean isFlashActivated = !settings.getBoolean(PREF_BARCODE_CAMERA_FLASH, false);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREF_BARCODE_CAMERA_FLASH, isFlashActivated);
            // commit writes synchronously, so onCreateOptionsMenu reads the new value the next
            // time the menu is built.
            editor.commit();

            mScannerView.enableFlash(isFlashActivated);

            Drawable icon = flashMenuItem.getIcon();
            icon.setAlpha(isFlashActivated ? 255 : 100);

            flashMenuItem.setIcon(icon);
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_menu_camera_switch) {

            // Flips the menu-driven choice and restarts the camera with it.
            isFrontCamera = !isFrontCamera;
            mScannerView.stopCamera();

            mScannerView.startCamera(isFrontCamera);

            // Flash support is checked again because the newly chosen camera may not support it.
            if (!mScannerView.canToggleFlashMode())
                flashMenuItem.setVisible(false);
            else
                flashMenuItem.setVisible(true);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void handleResult(Result rawResult) {

        // Vibrate for 200 milliseconds
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);

        Bundle extras = new Bundle();
        // Returns only the decoded text; the format and other Result data are dropped.
        extras.putString(INTENT_QR_CODE_RESULT, rawResult.getText());
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(REQUEST_IMAGE_CAPTURE, returnIntent);
        finish();
    }
}
