/*
 * Covers three ways to pick a target on the map: the place-search dialog, the coordinate screen
 * and the history screen, each ending in the main screen's markerTarget. Dialogs are fetched as
 * the latest one shown. Results from the coordinate and history screens are fed back by hand with
 * receiveResult, because Robolectric does not pass results between separately built activities.
 * The history tests write rows straight into MyDataBase before any screen starts, so the lists
 * show exactly what was inserted.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.compass.model.MyDataBase;
import com.eldera.compass.object.HistoryObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest extends AppTest {

    /**
     * Returns the dialog the search button just opened, which is the latest one shown.
     */
    private static Dialog openPlaceSearch(MainActivity activity) {
        activity.findViewById(R.id.search_location_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.search_location_edit_text)).setText(text);
    }

    @Test
    public void placeSearchFindsNamesAndTellsWhatItCannot() throws Exception {
        MainActivity activity = startMain();
        Dialog dialog = openPlaceSearch(activity);
        type(dialog, "Statue");
        // Typing shows the clear button, and clearing hides it as INVISIBLE rather than GONE, so
        // it keeps its space in the layout.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clear_btn).getVisibility());
        dialog.findViewById(R.id.clear_btn).performClick();
        assertEquals("", ((TextView) dialog.findViewById(R.id.search_location_edit_text)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.clear_btn).getVisibility());

        // Lower-case input still finds the place, and its marker carries the proper title and
        // position.
        type(dialog, "statue of liberty");
        dialog.findViewById(R.id.go_btn).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> field(activity, "markerTarget") != null);
        Marker target = field(activity, "markerTarget");
        assertEquals("Statue of Liberty", target.getTitle());
        assertEquals(new LatLng(40.689249, -74.0445), target.getPosition());
        // The waiting overlay must be gone once the result is on the map.
        assertEquals(View.GONE, activity.findViewById(R.id.screen_wait).getVisibility());

        Dialog second = openPlaceSearch(activity);
        type(second, "Atlantis");
        second.findViewById(R.id.go_btn).performClick();
        // An unknown name ends in a toast rather than a marker.
        waitFor(() -> "No location found".equals(ShadowToast.getTextOfLatestToast()));

        Dialog offline = openPlaceSearch(activity);
        // The network is removed after the dialog opens, so the check happens on go, and the
        // dialog stays open for another try.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(offline, "Central Park");
        offline.findViewById(R.id.go_btn).performClick();
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isShowing());
        offline.findViewById(R.id.close_btn).performClick();
        assertFalse(offline.isShowing());
    }

    @Test
    public void coordinatesScreenReturnsThePointAndEmptyFieldsChangeNothing() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.search_coordinate_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The coordinate screen is started for a result with code 1, and both attempts below are
        // built from that same intent.
        assertEquals(1, request.requestCode);

        SearchLocationActivity empty = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
        ((EditText) empty.findViewById(R.id.latitude_edit_text)).setText("40.782865");
        empty.findViewById(R.id.go_btn).performClick();
        // The result code and intent are forwarded exactly as the screen left them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
        idle(1000);
        assertNull(field(activity, "markerTarget"));

        SearchLocationActivity screen = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.latitude_edit_text)).setText("40.782865");
        ((EditText) screen.findViewById(R.id.longitude_edit_text)).setText("-73.965355");
        screen.findViewById(R.id.go_btn).performClick();
        // With both fields filled the screen finishes, and the returned point shows on the main
        // screen titled Central Park.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> field(activity, "markerTarget") != null);
        assertEquals("Central Park", ((Marker) field(activity, "markerTarget")).getTitle());
    }

    @Test
    public void historyListsTrimsFiltersAndReturnsAPickedRow() throws Exception {
        MyDataBase db = new MyDataBase(app);
        for (int i = 1; i <= 53; i++) {
            // 53 rows, of which only Place 1 and Place 2 are favourites; Place i sits at latitude
            // 40 + i/100, so Place 53 is at 40.53.
            db.insertHistoryData(new HistoryObject(0, "2026-12-0" + (i % 9 + 1), "Place " + i, 40 + i / 100.0, -74, i <= 2 ? 1 : 0));
        }
        db.close();
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HistoryActivity.class.getName(), request.intent.getComponent().getClassName());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, request.intent).setup().get();
        idle(10);
        TabLayout tabs = history.findViewById(R.id.tabs);
        assertEquals("History", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals("Favourites", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.text)).getText().toString());
        ViewPager pager = history.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        ListView all = adapter.getItem(0).getView().findViewById(R.id.history_list);
        ListView favourites = adapter.getItem(1).getView().findViewById(R.id.history_list);
        // The list shows 50 rows, newest first. Opening it leaves 52 of the 53 stored rows: Place
        // 3, the oldest non-favourite, is dropped, while the favourite Place 1 stays.
        assertEquals(50, all.getAdapter().getCount());
        assertEquals("Place 53", ((HistoryObject) all.getAdapter().getItem(0)).getAddress());
        assertEquals(52, history().size());
        assertTrue(history().contains("Place 1|1"));
        assertFalse(history().contains("Place 3|0"));
        assertEquals(2, favourites.getAdapter().getCount());

        SearchView search = field(history, "searchView");
        search.setQuery("Place 5", false);
        // The query 'Place 5' matches Place 5 and Places 50 to 53, which is five rows.
        assertEquals(5, all.getAdapter().getCount());
        tabs.getTabAt(1).select();
        // Selecting the favourites tab does not apply the earlier query, so both favourites still
        // show until the new query 'Place 1' narrows them to one.
        assertEquals(2, favourites.getAdapter().getCount());
        search.setQuery("Place 1", false);
        assertEquals(1, favourites.getAdapter().getCount());
        tabs.getTabAt(0).select();
        // Back on the first tab, the list shows all 50 rows again.
        assertEquals(50, all.getAdapter().getCount());

        // Picking row 0, Place 53, finishes history with RESULT_OK, and that result puts the
        // marker at 40.53, -74.
        all.performItemClick(null, 0, 0);
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        waitFor(() -> field(main, "markerTarget") != null);
        assertEquals(new LatLng(40.53, -74), ((Marker) field(main, "markerTarget")).getPosition());
    }

    @Test
    public void afterRecreateTheFilterReachesTheShownTab() throws Exception {
        MyDataBase db = new MyDataBase(app);
        for (int i = 1; i <= 3; i++) {
            db.insertHistoryData(new HistoryObject(0, "2026-12-01", "Place " + i, 40 + i / 100.0, -74, 0));
        }
        db.close();
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Recreating rebuilds the activity and its pages, and the filter must reach the list in
        // the page actually shown, taken from the pager's first child.
        controller.recreate();
        HistoryActivity history = controller.get();
        ViewPager pager = history.findViewById(R.id.viewpager);
        ListView shown = pager.getChildAt(0).findViewById(R.id.history_list);
        ((SearchView) field(history, "searchView")).setQuery("Place 2", false);
        assertEquals(1, shown.getAdapter().getCount());
    }

    @Test
    public void historyFindCoordinateUpAndBack() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, request).setup().get();
        // The find-coordinate item returns a result with Switch_Search false, which makes the main
        // screen open the coordinate screen.
        shadowOf(history).clickMenuItem(R.id.action_find_coodinate);
        assertFalse(shadowOf(history).getResultIntent().getBooleanExtra(BaseActivity.Switch_Search, true));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(SearchLocationActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Both the up button and back must start the main screen with CLEAR_TOP, and each intent
        // is popped before the next way out is tried.
        for (Runnable leave : new Runnable[]{() -> shadowOf(history).clickMenuItem(android.R.id.home), history::onBackPressed}) {
            leave.run();
            Intent back = shadowOf(history).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
