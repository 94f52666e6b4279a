/* Stand-in for Google Play services, which cannot run here: only the members the app calls. */
package com.google.android.gms.maps;

/**
 * Takes callbacks from any thread here; Play services requires the main thread for this call.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
