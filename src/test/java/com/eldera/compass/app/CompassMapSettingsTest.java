/*
 * Drives MainActivity and SettingActivity through the Robolectric shadows to check the compass,
 * the map controls and the coordinate and distance settings. The before step gives the shadow
 * sensor manager an accelerometer and a magnetic sensor, so the activity's Compass can register
 * and readEast can feed it a reading. Drawer and dialog items are chosen by position, and images
 * are identified by the resource they were created from. The last test calls the formatters
 * directly with known points.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.compass.model.MySharedPreferences;
import com.eldera.compass.utils.Compass;
import com.eldera.compass.utils.Utilitys;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CompassMapSettingsTest extends AppTest {
    private SensorManager sensors;

    @Before
    public void addSensors() {
        // Without these sensors, getDefaultSensor in send would find nothing to attach the events
        // to.
        sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** The phone lies flat with magnetic north to its left, so its top points east. */
    private void readEast() {
        // Gravity along z alone means the phone lies flat. A field of x -30 and z -40 then gives a
        // heading of 90°.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
    }

    private void send(int type, float x, float y, float z) {
        // The event goes to every listener registered for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(new float[]{x, y, z}).build());
    }

    private static int imageOf(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the tests
        // compare ids rather than images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void chooseInDialog(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row at that index as a user would, and idle runs whatever the click posts.
        list.performItemClick(list.getChildAt(item), item, item);
        idle(10);
    }

    @Test
    public void readingsTurnArrowAndShowReadingAndTheStyleButtonCycles() throws Exception {
        MainActivity activity = startMain();
        readEast();
        // A 90° heading prints as "90° E" and turns the arrow to -90°, the opposite of the
        // heading.
        assertEquals("90° E", ((TextView) activity.findViewById(R.id.compass_chi_so)).getText().toString());
        assertEquals(-90, activity.findViewById(R.id.main_image_arrow).getRotation(), 0.5);
        assertEquals(R.drawable.bg_compass_2, imageOf(activity, R.id.main_image_arrow));

        Compass compass = field(activity, "compass");
        // Three clicks cycle the style: a second image, then an empty image with the reading
        // hidden and the compass unregistered, then back with the compass registered again.
        activity.findViewById(R.id.simple_compass).performClick();
        assertEquals(R.drawable.bg_compass_simple_2, imageOf(activity, R.id.main_image_arrow));
        activity.findViewById(R.id.simple_compass).performClick();
        assertEquals(R.drawable.empty_icon, imageOf(activity, R.id.main_image_arrow));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chi_so).getVisibility());
        assertFalse(shadowOf(sensors).hasListener(compass));
        activity.findViewById(R.id.simple_compass).performClick();
        assertTrue(shadowOf(sensors).hasListener(compass));

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        chooseInDialog(1);
        assertEquals(1, MySharedPreferences.getInstance(app).getCompassState());
        assertEquals(R.drawable.bg_compass_simple_2, imageOf(activity, R.id.main_image_arrow));
    }

    @Test
    public void pauseStopsTheSensorsAndResumeStartsThem() throws Exception {
        // setup runs create, start, resume and visible in one call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Compass compass = field(controller.get(), "compass");
        // Pausing must unregister the compass, and resuming must register it again.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(compass));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(compass));
    }

    @Test
    public void exploreTurnsTheCameraWithTheCompassUntilSwitchedOff() throws Exception {
        MainActivity activity = startWithFixAt(40.706086, -73.996864);
        // After one second of looper time the button is red, and after two it is white again.
        activity.findViewById(R.id.my_explore_btn).performClick();
        idle(1000);
        assertEquals(R.drawable.ic_direction_red, imageOf(activity, R.id.my_explore_btn));
        idle(1000);
        assertEquals(R.drawable.ic_direction_white, imageOf(activity, R.id.my_explore_btn));
        // An east reading turns the camera bearing to 90° while the target stays on the fix.
        readEast();
        GoogleMap map = field(activity, "googleMap");
        assertEquals(90, map.getCameraPosition().bearing, 0.5);
        assertEquals(new LatLng(40.706086, -73.996864), map.getCameraPosition().target);

        // Switching it off resets the bearing to 0 at once, and three more seconds leave the
        // button white.
        activity.findViewById(R.id.my_explore_btn).performClick();
        assertEquals(0, map.getCameraPosition().bearing, 0);
        idle(3000);
        assertEquals(R.drawable.ic_direction_white, imageOf(activity, R.id.my_explore_btn));
    }

    @Test
    public void mapTypeDialogStoresTheChoiceAndZoomButtonsStepByOne() throws Exception {
        MainActivity activity = startMain();
        GoogleMap map = field(activity, "googleMap");
        // With nothing stored, the map starts in satellite view, and the dialog opened from drawer
        // row 1 shows row 2 as checked.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        // Row 0 switches to the normal map and stores that choice, and the label colour, arrow
        // image and centre cursor change with it.
        chooseInDialog(0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, MySharedPreferences.getInstance(app).getMapType());
        assertEquals(activity.getColor(R.color.coordinate_realtime_1),
                ((TextView) activity.findViewById(R.id.coordinate_realtime)).getCurrentTextColor());
        assertEquals(R.drawable.bg_compass_1, imageOf(activity, R.id.main_image_arrow));
        assertEquals(R.drawable.ic_center_new_2, imageOf(activity, R.id.center_cursor));

        float zoom = map.getCameraPosition().zoom;
        // Each zoom button moves exactly one level, and 500 ms of looper time lets the camera move
        // finish.
        activity.findViewById(R.id.zoom_in).performClick();
        idle(500);
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
        activity.findViewById(R.id.zoom_out).performClick();
        idle(500);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);

        // A second start reads the stored map type back.
        MainActivity next = startMain();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, ((GoogleMap) field(next, "googleMap")).getMapType());
    }

    @Test
    public void settingsChangeFormatAndUnitOfPanelAndLabel() throws Exception {
        MainActivity activity = startWithFixAt(40.712728, -74.006015);
        // The tap puts up the marker panel, and waitFor runs the looper until the panel is
        // visible.
        tap(activity, 200, 200);
        waitFor(() -> activity.findViewById(R.id.layout_marker_infor).getVisibility() == View.VISIBLE);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        // Drawer row 8 starts SettingActivity for a result with request code 2.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        // The main screen is paused and stopped while the settings screen runs, as it would be on
        // a device.
        controller.pause().stop();
        // Picks the DMS format and miles; going back sets both change flags in the result.
        settings.findViewById(R.id.format_dms).performClick();
        settings.findViewById(R.id.unit_mile).performClick();
        settings.onBackPressed();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("CHANGE_COORDINATE_FORMAT", false));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("CHANGE_MEASURE_UNIT", false));
        // The result is delivered before restart and resume, in the order the platform uses.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        controller.restart().resume();
        idle(10);

        String panel = text(activity, R.id.layout_marker_infor, R.id.lat_long_lb);
        // The tapped point depends on the map's projection, so the regex leaves the seconds digits
        // open.
        assertTrue(panel, panel.matches("GPS: 40°42'4\\d\\.\\d\"N, 74°00'\\d\\d\\.\\d\"W"));
        assertTrue(text(activity, R.id.layout_marker_infor, R.id.distance_lb).endsWith(" mile"));
        assertTrue(text(activity, R.id.layout_marker_infor, R.id.distance_ric_rac_lb).endsWith(" mile"));
        String label = ((TextView) activity.findViewById(R.id.coordinate_realtime)).getText().toString();
        // The on-map label puts latitude and longitude on separate lines.
        assertTrue(label, label.matches("40°42'4\\d\\.\\d\"N\n74°00'\\d\\d\\.\\d\"W"));
    }

    @Test
    public void eachCoordinateFormatAndUnitForAKnownPoint() {
        LatLng statue = new LatLng(40.689249, -74.0445);
        // Entry i is the expected string for stored format i: decimal degrees, DMS, degrees and
        // decimal minutes, UTM, then MGRS.
        String[] expected = {"40.6892490, -74.0445000", "40°41'21.3\"N, 74°02'40.2\"W", "40°41.3549'N, 74°02.6700'W",
                "18 N 580735.81 4504700.59", "18TWL8073504700"};
        for (int format = 0; format < expected.length; format++) {
            MySharedPreferences.getInstance(app).putCoordinateFormat(format);
            assertEquals(expected[format], Utilitys.getFormattedLocationInDegree(app, statue, false, 7));
        }
        MySharedPreferences.getInstance(app).putCoordinateFormat(BaseActivity.COORDINATE_LAT_LON_2);
        // Two-line output changes only the separator.
        assertEquals("40°41'21.3\"N\n74°02'40.2\"W", Utilitys.getFormattedLocationInDegree(app, statue, true, 7));
        // A southern, eastern point picks S and E. The three-argument overload always gives one
        // line with seven decimals.
        assertEquals("33°51'24.4\"S, 151°12'55.1\"E", Utilitys.getFormattedLocationInDegree(app, -33.856784, 151.215297));

        LatLng hall = new LatLng(40.712728, -74.006015);
        // The points are about 4164 m apart, which is 4.16 km, and after the unit change 4164 /
        // 1609.344 gives 2.59 mile.
        assertEquals("4.16 km", Utilitys.CalculationByDistance(app, statue, hall));
        assertEquals("1.50 km", Utilitys.formatDistance(app, "1500"));
        MySharedPreferences.getInstance(app).putDistanceUnit(MainActivity.DonviType.mile.ordinal());
        assertEquals("2.59 mile", Utilitys.CalculationByDistance(app, statue, hall));
        assertEquals("0.93 mile", Utilitys.formatDistance(app, "1500"));
        // Empty text is not a number, so it gives the empty string.
        assertEquals("", Utilitys.formatDistance(app, ""));
    }
}
