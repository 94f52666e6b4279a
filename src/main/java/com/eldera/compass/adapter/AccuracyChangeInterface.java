/*
 * Callbacks from Compass: each computed azimuth, and location updates for the listener.
 */
package com.eldera.compass.adapter;

import android.location.Location;

public interface AccuracyChangeInterface {
    /**
     * A new compass reading, in degrees from north.
     */
    void onAccuracyChange(float azimuth);

    void updateLocation(Location location);
}
