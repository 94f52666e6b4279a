package com.eldera.compass.adapter;

import android.location.Location;

public interface AccuracyChangeInterface {
    /**
     * A new compass reading, in degrees from north.
     */
    void onAccuracyChange(float accuracy);

    void updateLocation(Location location);
}
