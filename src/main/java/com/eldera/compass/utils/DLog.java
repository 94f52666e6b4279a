/*
 * Instance methods that forward to android.util.Log; String.valueOf turns a null message into the
 * text "null".
 */
package com.eldera.compass.utils;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log, so the screens log through one object.
 */
public class DLog {
    private static final String TAG = "Compass";

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        // Adds an "ERROR: " prefix; the string concatenation also prints a null msg as "null".
        Log.e(tag, "ERROR: " + msg);
    }
}
