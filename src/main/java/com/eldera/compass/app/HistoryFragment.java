/*
 * Lists saved places from the history table in one tab of the history screen and filters them by
 * address as the user types. reload reads the table through the activity's SysData database into
 * rows, newest first. showRows then copies the rows whose address matches query into the adapter,
 * and update, the Observer callback, repeats the load. Because rows holds the unfiltered set, a
 * new query refilters without reading the database again. A tap sends the row's point to the
 * activity's searchNotify.
 */
package com.eldera.compass.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.compass.model.MyDataBase;
import com.eldera.compass.object.HistoryObject;
import com.eldera.compass.utils.Utilitys;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * One tab of the history screen: all places (type 0, the newest 50) or the favourites (type 1),
 * filtered by address. A tap on a row returns its point through SysData.
 */
public class HistoryFragment extends Fragment implements Observer {
    private static final String ARG_TYPE = "type";
    /**
     * Caps the all-places tab only; the favourites tab reads every row.
     */
    private static final int MAX_ROWS = 50;

    private final List<HistoryObject> rows = new ArrayList<>();
    private ArrayAdapter<HistoryObject> adapter;
    /**
     * Lower-cased search text; the empty default matches every row because contains("") is true.
     */
    private String query = "";

    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ListView list = (ListView) view.findViewById(R.id.history_list);
        list.setEmptyView(view.findViewById(R.id.empty_text));
        // Custom row view showing address, formatted point and time, plus a favourite image shown
        // only when favorite is exactly 1.
        adapter = new ArrayAdapter<HistoryObject>(inflater.getContext(), R.layout.item_history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_history, parent, false);
                HistoryObject item = getItem(position);
                ((TextView) row.findViewById(R.id.address_lb)).setText(item.getAddress());
                ((TextView) row.findViewById(R.id.lat_long_lb)).setText(Utilitys.getFormattedLocationInDegree(
                        getContext(), item.getLatitude(), item.getLongitude()));
                ((TextView) row.findViewById(R.id.time_lb)).setText(item.getTime());
                row.findViewById(R.id.favorite_img).setVisibility(item.getFavorite() == 1 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                HistoryObject item = adapter.getItem(position);
                ((SysData) getActivity()).searchNotify(item.getLatitude(), item.getLongitude());
            }
        });
        // The adapter exists now, so this first reload fills the list; calls made before this
        // point return early.
        reload();
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        reload();
    }

    public void updateSearchQuery(String query) {
        // Null is treated as empty; both query and address are lower-cased with the default
        // locale, so an address "Main" matches the query "MAI".
        this.query = query == null ? "" : query.toLowerCase(Locale.getDefault());
        showRows();
    }

    private void reload() {
        // Before onCreateView there is no adapter to fill, and an activity without SysData offers
        // no database.
        if (adapter == null || !(getActivity() instanceof SysData)) {
            return;
        }
        rows.clear();
        boolean favoritesOnly = getArguments().getInt(ARG_TYPE) == 1;
        Cursor cursor = ((SysData) getActivity()).getDatabase().getHistoryData();
        try {
            // The cursor is newest first, so the all-places tab stops after the 50 newest rows;
            // with favoritesOnly the size check is skipped and the whole table is scanned.
            while (cursor.moveToNext() && (favoritesOnly || rows.size() < MAX_ROWS)) {
                int favorite = cursor.getInt(cursor.getColumnIndex(MyDataBase.favorite));
                if (!favoritesOnly || favorite == 1) {
                    // Coordinates are stored as text, so they are parsed back to double here.
                    rows.add(new HistoryObject(cursor.getInt(cursor.getColumnIndex(MyDataBase.stt)),
                            cursor.getString(cursor.getColumnIndex(MyDataBase.time_record)),
                            cursor.getString(cursor.getColumnIndex(MyDataBase.address_name)),
                            Double.valueOf(cursor.getString(cursor.getColumnIndex(MyDataBase.latitude))),
                            Double.valueOf(cursor.getString(cursor.getColumnIndex(MyDataBase.longitude))), favorite));
                }
            }
        } finally {
            // Closed in finally so an exception while reading a row still releases the cursor.
            cursor.close();
        }
        showRows();
    }

    private void showRows() {
        if (adapter == null) {
            return;
        }
        // Cleared and refilled from rows on every call, so the adapter never keeps rows the
        // current filter drops.
        adapter.clear();
        for (HistoryObject row : rows) {
            // A null address is read as empty, which only the empty query matches.
            String address = row.getAddress() == null ? "" : row.getAddress().toLowerCase(Locale.getDefault());
            if (address.contains(query)) {
                adapter.add(row);
            }
        }
    }
}
