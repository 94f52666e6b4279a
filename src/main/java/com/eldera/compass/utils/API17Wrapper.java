package com.eldera.compass.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Keeps the API 17 call in its own class, so older releases never load it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class API17Wrapper {
    public static void getRealMetrics(Display display, DisplayMetrics metrics) {
        display.getRealMetrics(metrics);
    }
}
