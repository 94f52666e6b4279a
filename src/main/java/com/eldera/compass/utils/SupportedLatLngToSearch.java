/*
 * Sends geocoding requests to the web service at mapsApiUrl and turns the first result into an
 * address or a point. Every lookup goes through geocode, which reads the key from stored
 * preferences, builds the query, fetches it with httpGet and keeps the first result of an OK
 * reply. The constructor runs a name lookup on a pool thread and reports to a SearchListener on
 * the main thread, while getAddressFromLocation blocks its caller. The open methods hand
 * coordinates to whatever app takes a view intent.
 */
package com.eldera.compass.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.eldera.compass.model.MySharedPreferences;
import com.eldera.compass.object.SearchResult;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Looks places up on the geocoding web service, by name (the constructor) or by point
 * (getAddressFromLocation), and hands points to a maps app.
 */
public class SupportedLatLngToSearch {
    private static final String TAG = "LatLngToSearch";
    /**
     * Base address of the maps web services, read by this class and DirectionsJSONParser.
     */
    public static String mapsApiUrl = "https://maps.googleapis.com/maps/api/";

    /**
     * Each search calls exactly one of the two outcome methods, from onPostExecute.
     */
    public interface SearchListener {
        void onSearchAddressSuccess(SearchResult searchResult);

        void onSearchAddressError();

        /**
         * Called once, on the thread that runs the constructor, to get the context used to read
         * the key.
         */
        Context getContext();
    }

    /**
     * Looks the query up off the main thread and answers the listener on the main thread.
     */
    public SupportedLatLngToSearch(final String query, final SearchListener listener) {
        final Context context = listener.getContext();
        // THREAD_POOL_EXECUTOR lets several searches run at once instead of queuing on the serial
        // default executor.
        new AsyncTask<Void, Void, SearchResult>() {
            @Override
            protected SearchResult doInBackground(Void... params) {
                try {
                    JSONObject result = geocode(context, "address=" + URLEncoder.encode(query, "UTF-8"));
                    // A reply whose status is not OK, or whose result list is empty, counts as a
                    // failure.
                    if (result == null) {
                        return null;
                    }
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    return new SearchResult(result.getString("formatted_address"),
                            new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                } catch (Exception e) {
                    // Encoding, network, JSON and missing-field errors all end here, so the
                    // listener only ever sees the error callback for them.
                    Log.e(TAG, "search: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                if (searchResult != null) {
                    listener.onSearchAddressSuccess(searchResult);
                } else {
                    listener.onSearchAddressError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first formatted address for the point, or null. Blocks: call it off the main thread.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        try {
            // Locale.US keeps a dot as the decimal mark whatever the device locale is, and %f
            // writes six decimals, e.g. latlng=40.689249,-74.044500.
            JSONObject result = geocode(context, String.format(Locale.US, "latlng=%f,%f", latitude, longitude));
            return result == null ? null : result.getString("formatted_address");
        } catch (Exception e) {
            Log.e(TAG, "address: " + e);
            return null;
        }
    }

    private static JSONObject geocode(Context context, String query) throws Exception {
        String key = MySharedPreferences.getInstance(context).getGoogleMapSearchKeyId();
        JSONObject reply = new JSONObject(httpGet(mapsApiUrl + "geocode/json?" + query
                + "&key=" + URLEncoder.encode(key, "UTF-8")));
        // Only the first result of an OK reply is used; every other reply gives null.
        if (!"OK".equals(reply.optString("status")) || reply.getJSONArray("results").length() == 0) {
            return null;
        }
        return reply.getJSONArray("results").getJSONObject(0);
    }

    /**
     * The body of a GET request to the url, as text.
     */
    static String httpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each phase gets 15 seconds, so an unresponsive server ends in an exception instead of
        // blocking forever.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getInputStream throws on an HTTP error status, and callers treat that like any other
            // failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at end of stream. The bytes are collected whole
            // and decoded once, so a UTF-8 character split across two reads still decodes
            // correctly.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    public static void openMapLocation(Context context, double latitude, double longitude, String label) {
        // The label is URI-encoded so that spaces in it cannot break the geo URI, and Locale.US
        // keeps the coordinates' decimal dots.
        String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", latitude, longitude, latitude, longitude, Uri.encode(label));
        startMapsIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
    }

    public static void openMapMarkerDirection(Context context, LatLng from, LatLng to) {
        // saddr and daddr are the start and end points of the requested route.
        String directions = String.format(Locale.US, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                from.latitude, from.longitude, to.latitude, to.longitude);
        startMapsIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(directions)));
    }

    private static void startMapsIntent(Context context, Intent intent) {
        try {
            // When no app takes the intent, startActivity throws ActivityNotFoundException, and
            // catching it shows a toast instead of a crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utilitys.showToast(context, "No maps app");
        }
    }
}
