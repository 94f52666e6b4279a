/*
 * Application class that also holds the app-wide analytics tracker.
 */
package com.eldera.compass.app;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends MultiDexApplication {
    private Tracker tracker;

    /**
     * The one analytics tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // synchronized, so concurrent first calls build only one tracker; later calls return the
        // same one.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
