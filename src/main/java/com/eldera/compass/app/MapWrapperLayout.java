/*
 * Watches every touch on its way to the map without consuming it. A down records the start point,
 * and a move beyond the system touch slop marks a drag. The up that ends a drag calls the
 * listener. The listener is the context itself, found only when it implements
 * UpdateMapAfterUserInterection.
 */
package com.eldera.compass.app;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the activity when a touch that dragged the map ends.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface UpdateMapAfterUserInterection {
        void onUpdateMapAfterUserInterection();
    }

    private UpdateMapAfterUserInterection updateMapAfterUserInterection;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragged;

    public MapWrapperLayout(Context context) {
        super(context);
        // Scaled to the screen density, in pixels like the event coordinates.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (context instanceof UpdateMapAfterUserInterection) {
            updateMapAfterUserInterection = (UpdateMapAfterUserInterection) context;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point; a move of 6 by 8 pixels is 10, which
                // counts as a drag when the slop is below 10.
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged && updateMapAfterUserInterection != null) {
                    updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;
        }
        // Always passed on, so the map still pans and zooms.
        return super.dispatchTouchEvent(ev);
    }
}
