/*
 * Reads the platform's navigation bar height dimension by resource name, so no compile-time
 * resource id is needed.
 */
package com.eldera.compass.utils;

import android.content.Context;
import android.content.res.Resources;

public class Util {
    /**
     * The height of the system navigation bar in pixels, or 0 when the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is absent.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
