/*
 * Puts the map fragment's own view inside a MapWrapperLayout, which becomes the root view that the
 * fragment manager attaches.
 */
package com.eldera.compass.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {
    public MapWrapperLayout mTouchView;
    public View mOriginalContentView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new MapWrapperLayout(this.getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    /**
     * Returns the inner map view rather than the wrapper, so callers of getView see the view
     * SupportMapFragment created.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }
}
