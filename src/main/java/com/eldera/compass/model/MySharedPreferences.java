/*
 * Stores app settings and last-known coordinates in one private preferences file behind a single
 * shared instance. A getter returns a fixed default when its key was never written: 0, false or
 * the empty string. Each setter writes one key through its own editor with apply. Coordinates are
 * kept as strings, so callers convert them.
 */
package com.eldera.compass.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and last positions, in one preferences file.
 */
public class MySharedPreferences {
    private static final String PREFS_NAME = "compass_prefs";
    /**
     * These strings are the names on disk; renaming one leaves values saved under the old name
     * unread.
     */
    private static final String COUNT_START_APP = "COUNT_START_APP";
    private static final String COMPASS_STATE = "COMPASS_STATE";
    private static final String MAP_TYPE = "MAP_TYPE";
    private static final String THEME_INDEX = "THEME_INDEX";
    private static final String MARKER_LATEST_LAT = "MARKER_LATEST_LAT";
    private static final String MARKER_LATEST_LNG = "MARKER_LATEST_LNG";
    private static final String MY_LOCATION_LAT = "MY_LOCATION_LAT";
    private static final String MY_LOCATION_LNG = "MY_LOCATION_LNG";
    private static final String SEARCH_KEY = "GOOGLE_MAP_SEARCH_KEY";
    private static final String DIRECTION_KEY = "GOOGLE_MAP_DIRECTION_KEY";
    private static final String HAVE_NEW_VERSION = "HAVE_NEW_VERSION";
    private static final String COORDINATE_FORMAT = "COORDINATE_FORMAT";
    private static final String DISTANCE_UNIT = "DISTANCE_UNIT";

    private static MySharedPreferences instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private MySharedPreferences(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so concurrent first calls don't build two instances.
     */
    public static synchronized MySharedPreferences getInstance(Context context) {
        // Only the application context is kept, not the caller's activity; a new instance is made
        // only when that context differs from the stored one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MySharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getters see the new value immediately.
        preferences.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getCountStartApp() {
        // 0 before the first putCountStartApp.
        return preferences.getInt(COUNT_START_APP, 0);
    }

    public void putCountStartApp(int count) {
        putInt(COUNT_START_APP, count);
    }

    /**
     * 0 full compass, 1 simple compass, 2 hidden.
     */
    public int getCompassState() {
        return preferences.getInt(COMPASS_STATE, 0);
    }

    public void putCompassState(int state) {
        putInt(COMPASS_STATE, state);
    }

    /**
     * The GoogleMap map type constant, 0 when none was stored.
     */
    public int getMapType() {
        return preferences.getInt(MAP_TYPE, 0);
    }

    public void putMapType(int mapType) {
        putInt(MAP_TYPE, mapType);
    }

    public int getThemeIndex() {
        return preferences.getInt(THEME_INDEX, 0);
    }

    public String getMarkerLatestLat() {
        // Empty until setMarkerLatestLat stores a value; parsing the empty default as a number
        // throws, so check it first.
        return preferences.getString(MARKER_LATEST_LAT, "");
    }

    public void setMarkerLatestLat(String lat) {
        putString(MARKER_LATEST_LAT, lat);
    }

    public String getMarkerLatestLng() {
        return preferences.getString(MARKER_LATEST_LNG, "");
    }

    public void setMarkerLatestLng(String lng) {
        putString(MARKER_LATEST_LNG, lng);
    }

    public String getMyLocationLat() {
        return preferences.getString(MY_LOCATION_LAT, "");
    }

    public void putMyLocationLat(String lat) {
        putString(MY_LOCATION_LAT, lat);
    }

    public String getMyLocationLng() {
        return preferences.getString(MY_LOCATION_LNG, "");
    }

    public void putMyLocationLng(String lng) {
        putString(MY_LOCATION_LNG, lng);
    }

    public String getGoogleMapSearchKeyId() {
        return preferences.getString(SEARCH_KEY, "");
    }

    public void putGoogleMapSearchKeyId(String key) {
        putString(SEARCH_KEY, key);
    }

    public String getGoogleMapDirectionKeyId() {
        // Read by DirectionsJSONParser and URL-encoded into each directions request.
        return preferences.getString(DIRECTION_KEY, "");
    }

    public void putGoogleMapDirectionKeyId(String key) {
        putString(DIRECTION_KEY, key);
    }

    public boolean getHaveNewVersion() {
        // Read by DrawerListAdapter to relabel its update row; false until setHaveNewVersion
        // stores true.
        return preferences.getBoolean(HAVE_NEW_VERSION, false);
    }

    public void setHaveNewVersion(boolean haveNewVersion) {
        // Same single-key apply as putInt, for a boolean.
        preferences.edit().putBoolean(HAVE_NEW_VERSION, haveNewVersion).apply();
    }

    /**
     * One of BaseActivity.COORDINATE_*, decimal degrees when none was stored.
     */
    public int getCoordinateFormat() {
        // SettingActivity indexes its FORMAT_IDS by this value.
        return preferences.getInt(COORDINATE_FORMAT, 0);
    }

    public void putCoordinateFormat(int format) {
        putInt(COORDINATE_FORMAT, format);
    }

    /**
     * The ordinal of MainActivity.DonviType, km when none was stored.
     */
    public int getDistanceUnit() {
        // SettingActivity indexes UNIT_IDS by this, so 0 selects unit_km.
        return preferences.getInt(DISTANCE_UNIT, 0);
    }

    public void putDistanceUnit(int unit) {
        putInt(DISTANCE_UNIT, unit);
    }
}
