/*
 * Drives the main screen's side drawer, the about screen, the first-start introduction and the
 * remote version check under Robolectric, and reads each outcome from the intents and dialogs the
 * activities leave behind. Drawer rows are clicked through row(), which pops the next started
 * intent, so a row that shows a dialog instead yields null. The version test points versionUrl at
 * a local HTTP server and must stop that server whatever happens. Drawer open and close are only
 * checked after settle() has stepped the slide to its end.
 */
package com.eldera.compass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldera.compass.model.MySharedPreferences;
import com.sun.net.httpserver.HttpServer;

import introduction.Introduction;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAboutVersionTest extends AppTest {

    /**
     * Clicks the drawer row whose id equals its position, lets 10 ms pass, then pops the next
     * started intent, which is null if the row started nothing.
     */
    private static Intent row(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        idle(10);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the drawer's slide frame by frame, as the screen's drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give the slide about 960 ms, and computeScroll() after each frame
        // moves the drawer on to the new time.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void menuButtonDrawerRowsAndTheirJobs() throws Exception {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_btn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListAdapter rows = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // Fifteen rows, of which positions 0, 2, 7 and 9 must be disabled and every other row
        // enabled.
        assertEquals(15, rows.getCount());
        for (int i = 0; i < 15; i++) {
            assertEquals("row " + i, !(i == 0 || i == 2 || i == 7 || i == 9), rows.isEnabled(i));
        }
        assertEquals("Rate this app", rows.getItem(11));

        // The share row starts a chooser, so the text sits in the wrapped intent; with no fix
        // given yet, the link carries 0.0,0.0.
        String shared = row(activity, 3).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("maps?q=0.0,0.0"));
        assertEquals(HistoryActivity.class.getName(), row(activity, 4).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), row(activity, 8).getComponent().getClassName());
        assertTrue(row(activity, 10).getDataString().startsWith("mailto:feedback%40mail.example?subject=Hi_my_friend!&body="));
        assertEquals(Introduction.class.getName(), row(activity, 12).getComponent().getClassName());
        assertEquals("market://search?q=pub:ExampleStudio", row(activity, 13).getDataString());

        // the measure app: the install dialog while it is missing, the app itself once installed
        row(activity, 5);
        // The first click found no installed package, so it showed the install dialog instead of
        // starting anything; that dialog's positive button opens the store page.
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("market://details?id=com.map.measure", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo measure = new PackageInfo();
        measure.packageName = "com.map.measure";
        // Both the package and a launcher activity for it are registered, so a main/launcher
        // lookup restricted to that package finds an activity.
        shadowOf(activity.getPackageManager()).installPackage(measure);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.map.measure";
        launcher.activityInfo.name = "com.map.measure.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.map.measure"), launcher);
        assertEquals("com.map.measure", row(activity, 5).getComponent().getPackageName());

        // rate: the vote dialog, whose ok opens the store page and close dismisses it
        row(activity, 11);
        // Closing the vote dialog must only dismiss it, so the row is opened a second time to
        // reach the ok button, which starts this app's own store page.
        Dialog vote = ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.close_vote_button).performClick();
        assertFalse(vote.isShowing());
        row(activity, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_vote_button).performClick();
        assertEquals("market://details?id=com.eldera.compass.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // The last row starts nothing and closes the drawer, so the check waits out the slide
        // before reading isDrawerOpen.
        row(activity, 14);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first entry logged under the Tracker tag must name the main screen.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("Compass EldeRa Main"));
    }

    @Test
    public void introductionOpensOnFirstStartOnlyAndItsButtonClosesIt() throws Exception {
        // A start count of 0 makes this the first start, and the introduction is looked for after
        // 2000 ms.
        MySharedPreferences.getInstance(app).putCountStartApp(0);
        MainActivity first = startMain();
        idle(2000);
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), intro.getComponent().getClassName());
        Introduction screen = Robolectric.buildActivity(Introduction.class, intro).setup().get();
        screen.findViewById(R.id.intro_close_btn).performClick();
        assertTrue(screen.isFinishing());

        // Preferences are not reset between the two starts, so the second start sees what the
        // first one left and must start nothing within the same 2000 ms.
        MainActivity second = startMain();
        idle(2000);
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void versionCheckStoresKeysFlagAndMeasurePackageOnce() throws Exception {
        // Counts requests to the stub, so the end of the test can show the check ran once.
        AtomicInteger hits = new AtomicInteger();
        byte[] reply = ("{\"version_code\": 5, \"requested\": true, \"hellog_log_bug\": \"searchhell0-key\","
                + " \"hellog_log_bug_2\": \"EnD_route-key\", \"package_add_1\": \"com.other.measure\","
                + " \"package_add_1_enable\": 0}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, which is read back to build
        // versionUrl.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/check", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        versionUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/check";
        try {
            MainActivity activity = startMain();
            // Blocks until the new-version flag is stored, the sign that the reply has been
            // handled.
            waitFor(() -> MySharedPreferences.getInstance(app).getHaveNewVersion());
            // The stored keys are not the raw strings from the reply, so these values fix how the
            // app turns them into stored keys.
            assertEquals("search-key", MySharedPreferences.getInstance(app).getGoogleMapSearchKeyId());
            assertEquals("route-key", MySharedPreferences.getInstance(app).getGoogleMapDirectionKeyId());
            assertEquals("com.other.measure", activity.measure_app_package);
            // Once a newer version is known, row 11 shows the update label and opens the store
            // page directly instead of the vote dialog.
            assertEquals("Update to the new version",
                    ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(11));
            assertEquals("market://details?id=com.eldera.compass.app", row(activity, 11).getDataString());

            // A connectivity change could trigger another check, and the count staying at 1 shows
            // the check is not repeated in the same run.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(500);
            assertEquals(1, hits.get());
        } finally {
            // Stopping with no delay frees the port even when an assertion above fails.
            http.stop(0);
        }
    }

    @Test
    public void aboutRowsOpenStorePagesAndMail() {
        // Each about row is clicked in turn, and its started intent is popped before the next
        // click.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.layout_rate).performClick();
        assertEquals("market://details?id=com.eldera.compass.app", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layout_other_app).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDev", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layout_feedback).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("mailto:feedback%40mail.example?subject="));
    }
}
