/*
 * Immutable pair of address and point; both are fixed in the constructor and returned as given,
 * with no check.
 */
package com.eldera.compass.object;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found by name: its formatted address and its point.
 */
public class SearchResult {
    private final String address;
    private final LatLng position;

    public SearchResult(String address, LatLng position) {
        this.address = address;
        this.position = position;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getPosition() {
        return position;
    }
}
