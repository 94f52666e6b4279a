/*
 * Drives MainActivity under Robolectric through picking a route target. It checks the target and
 * start markers, the straight line and the route, the info panel texts, the stored last target and
 * the search history. Each test starts the activity through inherited helpers, clicks views by id,
 * and reads private activity fields by name, so renaming markerTarget, markerStart,
 * polylineStartEnd or polylineOptions breaks these tests. Where the app answers later, such as the
 * place title or the route distance, the tests wait on a condition instead of a fixed delay. The
 * tests share the app's preferences and the static GlobalValue between steps.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.eldera.compass.model.MySharedPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetRouteTest extends AppTest {
    /**
     * The assertions compare LatLng equality and the directions link against these exact digits,
     * as in saddr=40.712728,-74.006015, so they must match the fix the helpers deliver.
     */
    private static final double HALL_LAT = 40.712728, HALL_LNG = -74.006015;

    /** Own position at City Hall, then a tap on the map a little to its south-east. */
    private MainActivity tapNearHall() throws Exception {
        MainActivity activity = startWithFixAt(HALL_LAT, HALL_LNG);
        // Lets posted work run before the tap, such as the map's loaded callback, which the map
        // posts for the next turn of the main thread.
        idle(100);
        tap(activity, 200, 200);
        // The panel shows only once the app has answered the tap, so callers can read the marker
        // fields as soon as this returns.
        waitFor(() -> activity.findViewById(R.id.layout_marker_infor).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void tapSetsTargetDrawsRouteFillsPanelAndSavesHistory() throws Exception {
        MainActivity activity = tapNearHall();

        Marker target = field(activity, "markerTarget");
        assertEquals("New York City Hall", target.getTitle());
        assertNotNull(field(activity, "markerStart"));
        Polyline straight = field(activity, "polylineStartEnd");
        assertEquals(new LatLng(HALL_LAT, HALL_LNG), straight.getPoints().get(0));
        assertEquals(target.getPosition(), straight.getPoints().get(1));
        PolylineOptions route = field(activity, "polylineOptions");
        assertEquals(target.getPosition().latitude, route.getPoints().get(1).latitude, 1e-5);
        // The expected value is the straight-line distance rounded to whole metres, so any change
        // to how the app rounds or stores distanceRicRac breaks this equality.
        long meters = Math.round(com.eldera.compass.utils.SphericalUtil.computeDistanceBetween(
                new LatLng(HALL_LAT, HALL_LNG), target.getPosition()));
        assertEquals(String.valueOf(meters), GlobalValue.distanceRicRac);

        assertEquals("New York City Hall", text(activity, R.id.layout_marker_infor, R.id.address_lb));
        assertTrue(text(activity, R.id.layout_marker_infor, R.id.lat_long_lb).startsWith("GPS: 40.71"));
        // Both distance labels use two decimals in US locale; for example 1234 m gives 1234 /
        // 1000.0 = 1.234, shown as "1.23 km".
        String km = String.format(java.util.Locale.US, "%.2f km", meters / 1000.0);
        assertEquals(km, text(activity, R.id.layout_marker_infor, R.id.distance_lb));
        assertEquals(km, text(activity, R.id.layout_marker_infor, R.id.distance_ric_rac_lb));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pin_btn_layout).getVisibility());
        // The stored latitude is the double turned into a string, so the expectation builds the
        // same form by concatenation.
        assertEquals(target.getPosition().latitude + "", MySharedPreferences.getInstance(app).getMarkerLatestLat());

        // History is written after a delay, so the clock moves on 1100 ms first; the entry is the
        // title followed by "|0".
        idle(1100);
        assertEquals(java.util.Arrays.asList("New York City Hall|0"), history());

        // a new travel mode asks the route again; the share and direction buttons hand on the target
        GlobalValue.distanceRicRac = "";
        activity.findViewById(R.id.rb_walking).performClick();
        // This wait relies on the reset above, because only the walking route's answer can make
        // the value non-empty again.
        waitFor(() -> !GlobalValue.distanceRicRac.isEmpty());
        activity.findViewById(R.id.marker_share_info_btn).performClick();
        // The share button starts a chooser, so the shared text sits in the wrapped EXTRA_INTENT
        // and not on the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("New York City Hall\n40.71") && shared.contains("maps?q=40.71"));
        activity.findViewById(R.id.marker_location_direction_btn).performClick();
        // The directions link carries own position as saddr with the exact fix digits and the
        // target as daddr.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("saddr=40.712728,-74.006015&daddr=40.71"));

        // with the map dragged so the target stands clear of the centre cross, a tap on it acts as go-pin
        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_marker_infor).getVisibility());
        drag(activity, 300, 200);
        // After the drag, the tap at (160,135) must land within the target marker's tap reach, so
        // changing either pair of numbers or the screen density can make it miss.
        tap(activity, 160, 135);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_marker_infor).getVisibility());

        // the straight line follows the next fix
        idle(2500);
        // The fix is 0.001 degrees north, about 111 m, and the line's first point must move to it.
        fix(HALL_LAT + 0.001, HALL_LNG);
        Polyline line = field(activity, "polylineStartEnd");
        assertEquals(new LatLng(HALL_LAT + 0.001, HALL_LNG), line.getPoints().get(0));
    }

    @Test
    public void centreCursorWithoutOwnPositionFindsNoRoute() throws Exception {
        // Only a stored position is given and no live fix, so the centre cursor can still set a
        // target while no start marker or route is made.
        MySharedPreferences.getInstance(app).putMyLocationLat(HALL_LAT + "");
        MySharedPreferences.getInstance(app).putMyLocationLng(HALL_LNG + "");
        MainActivity activity = startMain();
        activity.findViewById(R.id.center_cursor).performClick();
        // Waits for the progress view to hide as well as for the target, so the search has
        // finished before the nulls are checked.
        waitFor(() -> field(activity, "markerTarget") != null
                && activity.findViewById(R.id.layoutProgressSearch).getVisibility() == View.GONE);

        assertNull(field(activity, "markerStart"));
        assertNull(field(activity, "polylineOptions"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_marker_infor).getVisibility());
        activity.findViewById(R.id.go_pin_btn).performClick();
        idle(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_marker_infor).getVisibility());
        // Even without a route, go-pin opens the panel, which then shows the no-route message.
        assertEquals("No driving route found to this place.", text(activity, R.id.layout_marker_infor, R.id.direction_msg_text));
    }

    @Test
    public void clearEmptiesTargetAndStoredTargetComesBackAtNextStart() throws Exception {
        MainActivity activity = tapNearHall();
        Marker target = field(activity, "markerTarget");
        activity.findViewById(R.id.clear_pin_btn).performClick();
        assertNull(field(activity, "markerTarget"));
        // Clearing stores an empty string and not null for the last latitude.
        assertEquals("", MySharedPreferences.getInstance(app).getMarkerLatestLat());
        assertEquals(View.GONE, activity.findViewById(R.id.pin_btn_layout).getVisibility());

        // set it again by tapping the map, then start anew: the target is restored
        tap(activity, 200, 200);
        waitFor(() -> field(activity, "markerTarget") != null);
        // A fresh MainActivity reads the stored target on start; the titles match because the same
        // pixel gave the same place.
        MainActivity next = startMain();
        waitFor(() -> field(next, "markerTarget") != null);
        assertEquals(target.getTitle(), ((Marker) field(next, "markerTarget")).getTitle());
    }

    @Test
    public void withoutConnectionATapSetsNoTarget() throws Exception {
        MainActivity activity = startMain();
        // With no active network, the tap must leave no target and no panel, and not even a toast.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(activity, 200, 200);
        idle(1000);
        assertNull(field(activity, "markerTarget"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_marker_infor).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }
}
