/* Stand-in for Google Play services, which cannot run here: only the members the app calls. */
package com.google.android.gms.maps.model;

/**
 * A marker image: a drawable resource, or the default pin in a hue.
 */
public final class BitmapDescriptor {
    /**
     * Public fields here; the Play services class exposes none.
     */
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
