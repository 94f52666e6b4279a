/*
 * Base class for the Robolectric app tests. Before each test it starts a MapsWebServer, points
 * SupportedLatLngToSearch.mapsApiUrl at it and resets static state that survives between tests.
 * Helpers drive MainActivity through its lifecycle, feed it GPS fixes, taps and drags, and advance
 * the paused main looper so that posted work runs. waitFor links real pool threads to that looper,
 * and history and field read the database and private fields for assertions.
 */
package com.eldera.compass.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eldera.compass.model.MyDataBase;
import com.eldera.compass.model.MySharedPreferences;
import com.eldera.compass.utils.SupportedLatLngToSearch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mapsweb.MapsWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: the maps web stand-in on loopback, fresh process-wide state, and waiting. */
public abstract class AppTest {
    protected MapsWebServer server;
    protected Application app;
    protected String versionUrl;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new MapsWebServer();
        // Set before any activity starts, so every geocode request and the version check go to
        // this server.
        SupportedLatLngToSearch.mapsApiUrl = server.start();
        versionUrl = SupportedLatLngToSearch.mapsApiUrl + "version";
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so each test sets them to the same starting values.
        GlobalValue.mLatitude = 0;
        GlobalValue.mLongtitude = 0;
        GlobalValue.distanceRicRac = "";
        MySharedPreferences.getInstance(app).putCountStartApp(1);
        // The private static flags of MainActivity are reset by reflection for the same reason.
        ReflectionHelpers.setStaticField(MainActivity.class, "isRequested", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "isHaveNewVersion", false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Starts MainActivity as the launcher would, with its version check pointed at versionUrl, and
     * sends the connectivity broadcast that the system gives each new receiver; then lets the map
     * become ready and loaded.
     */
    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // Set after create and before start, so the later lifecycle steps read the server's
        // address.
        controller.get().checkVersionUrl = versionUrl;
        controller.start().postCreate(null).resume().visible();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        return controller.get();
    }

    /** Starts MainActivity with location granted and gives it its first fix once updates run. */
    protected MainActivity startWithFixAt(double lat, double lng) {
        grantLocation();
        MainActivity activity = startMain();
        // Looper time passes before the fix, so location updates are already requested when the
        // fix arrives.
        idle(2500);
        fix(lat, lng);
        return activity;
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for background work that answers there. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms real sleep, about five seconds in all. Each round also
        // runs 10 ms of looper time, so results posted from pool threads get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
        // Checks once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** Gives the platform a GPS fix, as the phone would; the location stand-in hands it on. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered on the location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(10);
    }

    /** A finger tap on the screen at (x, y) of the activity's window. */
    protected static void tap(Activity activity, float x, float y) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and are 50 ms apart, which reads as a tap rather than a
        // long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    /** A finger drag down the middle of the screen, from fromY to toY. */
    protected static void drag(Activity activity, float fromY, float toY) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        // Sends five evenly spaced moves 10 ms apart; for example, 100 to 600 steps through 200,
        // 300, 400, 500 and 600, with x fixed at 160.
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, toY, 0));
        idle(10);
    }

    protected static String text(Activity activity, int panel, int id) {
        // The id is looked up inside the panel, so the same id in another layout is not picked up.
        return ((TextView) activity.findViewById(panel).findViewById(id)).getText().toString();
    }

    /** The history table, newest first, a row as "address|favorite". */
    protected List<String> history() {
        MyDataBase db = new MyDataBase(app);
        Cursor rows = db.getHistoryData();
        List<String> list = new ArrayList<>();
        while (rows.moveToNext()) {
            list.add(rows.getString(rows.getColumnIndex(MyDataBase.address_name)) + "|"
                    + rows.getInt(rows.getColumnIndex(MyDataBase.favorite)));
        }
        // Closing both the cursor and the database leaves no handle open between calls.
        rows.close();
        db.close();
        return list;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        // The unchecked cast fails only where the caller uses the value as the wrong type.
        return (T) ReflectionHelpers.getField(owner, name);
    }
}
