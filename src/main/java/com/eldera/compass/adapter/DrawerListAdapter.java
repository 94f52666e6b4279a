/*
 * Backs the navigation drawer's list from the drawer_items string array. Fixed positions become
 * non-clickable headers with their own layout. One row's label changes when the preferences report
 * a newer version. The two view types make ListView recycle header and item views separately, and
 * the last row gets the bottom padding set through setMarginBottom.
 */
package com.eldera.compass.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.compass.app.R;
import com.eldera.compass.model.MySharedPreferences;

/**
 * The drawer's rows, in the order of MainActivity.initLeftMenu's cases. Rows 0, 2, 7 and 9 are
 * headers and take no click. Row 11 offers the update when a new version is known.
 */
public class DrawerListAdapter extends BaseAdapter {
    /**
     * These are positions, not ids, so they must match the order of drawer_items or headers and
     * click targets shift.
     */
    private static final int[] HEADERS = {0, 2, 7, 9};
    private static final int ROW_RATE = 11;

    private final Activity activity;
    private final String[] titles;
    private int marginBottom;

    public DrawerListAdapter(Activity activity) {
        this.activity = activity;
        titles = activity.getResources().getStringArray(R.array.drawer_items);
    }

    /**
     * Redraws every row, so getItem re-reads the new-version flag and row 11's label follows it.
     */
    public void refreshLeftMenu() {
        notifyDataSetChanged();
    }

    /**
     * Room below the last row, e.g. for the navigation bar.
     */
    public void setMarginBottom(int px) {
        marginBottom = px;
        notifyDataSetChanged();
    }

    private static boolean isHeader(int position) {
        for (int header : HEADERS) {
            if (header == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        // Example: with the flag set, row 11 shows drawer_update instead of titles[11]; any other
        // row, or an unset flag, uses the array entry.
        if (position == ROW_RATE && MySharedPreferences.getInstance(activity).getHaveNewVersion()) {
            return activity.getString(R.string.drawer_update);
        }
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A recycled convertView is reused as is; ListView only hands back a view of the same
            // getItemViewType, so a header never receives an item layout.
            row = LayoutInflater.from(activity).inflate(isHeader(position)
                    ? R.layout.item_drawer_header : R.layout.item_drawer, parent, false);
        }
        ((TextView) row.findViewById(R.id.drawer_text)).setText(getItem(position));
        // Bottom padding is set on every row, 0 except on the last, so a recycled view that used
        // to be last doesn't keep the margin.
        row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(),
                position == getCount() - 1 ? marginBottom : 0);
        return row;
    }
}
