/*
 * Requests a route between two points from the directions JSON web service on a background thread.
 * It turns the first route's step points into a PolylineOptions and sums its leg distances in
 * meters. Back on the main thread it dismisses the optional progress dialog. It then either calls
 * noDirection, or hands over the line, stores the length in GlobalValue.distanceRicRac and calls
 * getDirectionsSeccess, in that order. Any network or parse failure ends in noDirection.
 */
package com.eldera.compass.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.eldera.compass.app.BaseActivity;
import com.eldera.compass.app.GlobalValue;
import com.eldera.compass.app.MainActivity;
import com.eldera.compass.app.R;
import com.eldera.compass.model.MySharedPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Asks the directions web service for a route in the chosen travel mode and hands its points and
 * length to the listener.
 */
public class DirectionsJSONParser {
    private static final String TAG = "DirectionsJSONParser";

    public interface DrawPolilynine {
        void AddPolilynine(PolylineOptions polylineOptions);

        void noDirection();

        void getDirectionsSeccess();
    }

    private final DrawPolilynine listener;
    private final MainActivity.RouterMode mode;
    /**
     * Set through showProgress before drawDirection and read once per call.
     */
    private boolean showProgress;

    public DirectionsJSONParser(Context context, DrawPolilynine listener, MainActivity.RouterMode mode) {
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Whether a progress dialog shows while the route is asked.
     */
    public void showProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void drawDirection(final Context context, final LatLng from, final LatLng to) {
        // MyProgressDialog is an inner class of BaseActivity, so it is created through the
        // activity instance; any other context gets no dialog.
        final BaseActivity.MyProgressDialog progress = (showProgress && context instanceof BaseActivity)
                ? ((BaseActivity) context).new MyProgressDialog(context) : null;
        if (progress != null) {
            progress.show();
        }
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of waiting
        // on the serial executor.
        new AsyncTask<Void, Void, PolylineOptions>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after it
            // on the main thread.
            private String meters;

            @Override
            protected PolylineOptions doInBackground(Void... params) {
                try {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // and %f prints six decimals, so 10.5 becomes 10.500000. The key is
                    // URL-encoded as UTF-8.
                    String url = String.format(Locale.US, "%sdirections/json?origin=%f,%f&destination=%f,%f&mode=%s&key=%s",
                            SupportedLatLngToSearch.mapsApiUrl, from.latitude, from.longitude, to.latitude, to.longitude,
                            modeName(), URLEncoder.encode(MySharedPreferences.getInstance(context).getGoogleMapDirectionKeyId(), "UTF-8"));
                    JSONObject reply = new JSONObject(SupportedLatLngToSearch.httpGet(url));
                    JSONArray routes = reply.getJSONArray("routes");
                    // A missing routes array throws and is caught below; a status other than OK,
                    // or an empty list, returns null, which becomes noDirection.
                    if (!"OK".equals(reply.optString("status")) || routes.length() == 0) {
                        return null;
                    }
                    PolylineOptions options = new PolylineOptions().width(8)
                            .color(ContextCompat.getColor(context, R.color.direct_navigation));
                    long length = 0;
                    // Only the first route is drawn.
                    JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                    for (int i = 0; i < legs.length(); i++) {
                        // distance.value is in meters and the legs are summed, so legs of 1200 and
                        // 800 give 2000.
                        length += legs.getJSONObject(i).getJSONObject("distance").getLong("value");
                        JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                        for (int j = 0; j < steps.length(); j++) {
                            // Each leg adds its first step's start, then every step's end, so
                            // steps A to B and B to C give the points A, B, C.
                            if (j == 0) {
                                options.add(point(steps.getJSONObject(j).getJSONObject("start_location")));
                            }
                            options.add(point(steps.getJSONObject(j).getJSONObject("end_location")));
                        }
                    }
                    meters = String.valueOf(length);
                    return options;
                } catch (Exception e) {
                    Log.e(TAG, "route: " + e);
                    // Logged and mapped to null, so the listener gets noDirection.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PolylineOptions options) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (options == null) {
                    listener.noDirection();
                    return;
                }
                listener.AddPolilynine(options);
                // Stored between AddPolilynine and getDirectionsSeccess, so the success callback
                // can read the new length.
                GlobalValue.distanceRicRac = meters;
                listener.getDirectionsSeccess();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String modeName() {
        switch (mode) {
            case MODE_BICYCLING:
                return "bicycling";
            case MODE_WALKING:
                return "walking";
            default:
                // Any other mode, driving included, requests driving.
                return "driving";
        }
    }

    private static LatLng point(JSONObject location) throws Exception {
        // Reads an object with lat and lng fields; a missing field throws, and drawDirection
        // reports noDirection.
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }
}
