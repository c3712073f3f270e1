/*
 * Writes info lines to the Android log under one fixed tag.
 */
package com.Renrivo.android.helpers;

import android.util.Log;

public class Logger {
    private static final String TAG = "Renrivo";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
