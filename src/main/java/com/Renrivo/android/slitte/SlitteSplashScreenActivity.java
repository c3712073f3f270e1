package com.Renrivo.android.slitte;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's launcher; PushProcessorService opens it too, with the notification's extras.
 */
public class SlitteSplashScreenActivity extends AppCompatActivity {
}
