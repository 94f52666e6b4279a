/*
 * Collects ActionItems in two lists by position and stores click and dismiss listeners;
 * addActionItem appends, so each list keeps the order its items were added in.
 */
package com.eldera.compass.quick_action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of actions, kept in the order TOP items first, then BOTTOM items. Nothing in the
 * app shows it.
 */
public class QuickAction {
    public enum Position {TOP, BOTTOM}

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final int orientation;
    private final List<ActionItem> topItems = new ArrayList<>();
    private final List<ActionItem> bottomItems = new ArrayList<>();
    private OnActionItemClickListener onActionItemClickListener;
    private OnDismissListener onDismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    /**
     * Any position other than TOP, null included, goes to the bottom list; adding the same item
     * twice keeps both entries.
     */
    public void addActionItem(ActionItem item, Position position) {
        if (position == Position.TOP) {
            topItems.add(item);
        } else {
            bottomItems.add(item);
        }
    }

    /**
     * A later call replaces the listener; only one is kept.
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        onActionItemClickListener = listener;
    }

    /**
     * Same rule as the click listener: the last one set is the only one held.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
