/*
 * Feeds a location fix to the main screen and follows it into the marker, its info panel, stored
 * preferences and saved history. It also covers the permission, location-off and offline paths
 * that come before any fix. Most tests start through startWithFix(), which waits for the panel's
 * address text so that later checks see a fix that has fully arrived. Time is moved with idle(),
 * so the follow timeout runs inside the test, and leaving the screen must leave nothing scheduled
 * on the main looper.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.eldera.compass.model.MySharedPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OwnLocationTest extends AppTest {
    /**
     * A fix for which the tests expect the address Brooklyn Bridge and a magnetic declination
     * starting at -12.
     */
    private static final double LAT = 40.706086, LNG = -73.996864;

    private MainActivity startWithFix() throws Exception {
        MainActivity activity = startWithFixAt(LAT, LNG);
        // Waiting on the address label means every later check runs after the fix has reached the
        // panel.
        waitFor(() -> "Brooklyn Bridge".equals(text(activity, R.id.layout_marker_my_location, R.id.address_lb)));
        return activity;
    }

    @Test
    public void fixReachesMarkerPanelAndStoredPosition() throws Exception {
        MainActivity activity = startWithFix();
        // A delta of 0 means the fix must arrive unchanged, and the preference keeps the double's
        // plain string form, 40.706086.
        assertEquals(LAT, GlobalValue.mLatitude, 0);
        assertEquals(LAT + "", MySharedPreferences.getInstance(app).getMyLocationLat());
        Marker mine = field(activity, "markerMyLocation");
        assertEquals(new LatLng(LAT, LNG), mine.getPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_marker_my_location).getVisibility());
        assertEquals("My location", text(activity, R.id.layout_marker_my_location, R.id.index_infor));
        // The panel prints seven decimals, so 40.706086 becomes 40.7060860 and -73.996864 becomes
        // -73.9968640.
        assertEquals("GPS: 40.7060860, -73.9968640", text(activity, R.id.layout_marker_my_location, R.id.lat_long_lb));
        assertTrue(text(activity, R.id.layout_marker_my_location, R.id.magnetic_declination_text).startsWith("Magnetic declination: -12"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_explore_btn).getVisibility());

        // the my-location button goes there; three drags stop following until the timer runs out
        activity.findViewById(R.id.layout_marker_my_location).findViewById(R.id.close_btn).performClick();
        activity.findViewById(R.id.my_location_btn).performClick();
        // The button moves back to the fix and reopens the panel within about a second; the panel
        // is closed again so the drags start with it hidden.
        idle(1100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_marker_my_location).getVisibility());
        activity.findViewById(R.id.layout_marker_my_location).findViewById(R.id.close_btn).performClick();
        drag(activity, 150, 200);
        drag(activity, 150, 200);
        // After two drags following is still on, the third turns it off, and 120 s of idle time
        // later it is back on.
        assertTrue((Boolean) field(activity, "isAutoMoveMylocation"));
        drag(activity, 150, 200);
        assertFalse((Boolean) field(activity, "isAutoMoveMylocation"));
        idle(120_000);
        assertTrue((Boolean) field(activity, "isAutoMoveMylocation"));

        // after the drags the marker stands 150 px below the centre: a tap on it opens its panel
        activity.findViewById(R.id.layout_marker_my_location).findViewById(R.id.close_btn).performClick();
        // The test takes 160,235 as the map centre, so the marker 150 px lower is tapped at y =
        // 235 + 150 = 385.
        tap(activity, 160, 235 + 150);
        idle(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_marker_my_location).getVisibility());
    }

    @Test
    public void leavingStopsTheFollowTimerAndTheExploreBlink() throws Exception {
        MainActivity activity = startWithFix();
        drag(activity, 150, 200);
        activity.findViewById(R.id.my_explore_btn).performClick();
        // The drag starts the follow timer and the explore click starts the blink, and destroying
        // the activity must cancel both.
        controller.pause().stop().destroy();
        ImageButton explore = activity.findViewById(R.id.my_explore_btn);
        Drawable icon = explore.getDrawable();
        // 130 s outlasts the 120 s follow timeout, so a surviving timer or blink would have run by
        // now and swapped the icon.
        idle(130_000);
        assertSame(icon, explore.getDrawable());
        // Duration.ZERO here means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void saveFavouriteStoresMyLocation() throws Exception {
        MainActivity activity = startWithFix();
        activity.findViewById(R.id.save_favorite_btn).performClick();
        assertEquals("Saved to favourites", ShadowToast.getTextOfLatestToast());
        idle(1100);
        // History rows read as address|flag, and a saved favourite ends in 1.
        assertEquals("My location: Brooklyn Bridge|1", history().get(0));
    }

    @Test
    public void rationaleThenGrantStartsUpdates() throws Exception {
        // Location is not granted here, so the start shows the rationale dialog first; its
        // positive button asks for permission with request code 102.
        MainActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        grantLocation();
        // The permission result is handed to the activity by hand, with both permissions granted.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(1100);
        // Updates start once the grant is handled, and until a fix comes the user is told to wait.
        assertEquals("Waiting for your location…", ShadowToast.getTextOfLatestToast());
        fix(LAT, LNG);
        assertNotNull(field(activity, "markerMyLocation"));
    }

    @Test
    public void locationOffAsksForSettingsAndResumesOnReturn() throws Exception {
        grantLocation();
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(false);
        MainActivity activity = startMain();
        // With location off, the screen asks for the location settings with request code 100 after
        // a delay, hence the 2500 ms.
        idle(2500);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());

        shadowOf(manager).setLocationEnabled(true);
        // Location is turned back on before the result returns, so resuming starts updates and the
        // next fix reaches GlobalValue.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(1100);
        fix(LAT, LNG);
        assertEquals(LAT, GlobalValue.mLatitude, 0);
    }

    @Test
    public void offlinePanelShowsMissingRowsAndItsButtonsWork() throws Exception {
        MainActivity activity = startMain();
        // No active network plus the connectivity broadcast puts the screen into its offline
        // state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        View panel = activity.findViewById(R.id.layout_setting_for_theme_map);
        activity.findViewById(R.id.waiting_btn).performClick();
        assertTrue(panel.isShown());
        // Only the network row shows, while the GPS and service rows stay gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_network_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.go_gps_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.go_service_layout).getVisibility());

        int[] buttons = {R.id.go_network_btn, R.id.go_wifi_btn, R.id.go_gps_btn, R.id.go_google_play_service_btn};
        String[] targets = {Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, "market://details?id=com.google.android.gms"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The first three buttons open settings screens and are compared by action, and the
            // last opens a store page compared by its URI. All of them start through the
            // application, hence shadowOf(app).
            assertEquals(targets[i], i < 3 ? started.getAction() : started.getDataString());
        }
        activity.findViewById(R.id.exit_layout_msg_map_setting).performClick();
        assertFalse(panel.isShown());
        activity.findViewById(R.id.waiting_btn).performClick();
        // Back with the panel open closes the panel and leaves the activity running.
        activity.onBackPressed();
        assertFalse(panel.isShown());
        assertFalse(activity.isFinishing());
    }
}
