/*
 * Toggles its own visibility between VISIBLE and GONE, optionally running a 300 ms alpha animation
 * over the change.
 */
package com.eldera.compass.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows and hides itself, with a short fade when asked.
 */
public class AnimatingRelativeLayout extends RelativeLayout {
    private static final long DURATION = 300;

    public AnimatingRelativeLayout(Context context) {
        super(context);
    }

    public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        show(false);
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        // The view is made visible first, so the fade-in runs on a shown view.
        if (animate) {
            fade(0, 1);
        }
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean animate) {
        // Fades out only from a visible state, so hiding a view that is already hidden starts no
        // animation; visibility becomes GONE at once either way.
        if (animate && getVisibility() == View.VISIBLE) {
            fade(1, 0);
        }
        setVisibility(View.GONE);
    }

    private void fade(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        startAnimation(animation);
    }
}
