/* Stand-in for Google Play services, which cannot run here: only the members the app calls. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    /**
     * Empty here; the real builder has include and build.
     */
    public static final class Builder {
    }
}
