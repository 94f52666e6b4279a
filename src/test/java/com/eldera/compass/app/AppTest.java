package com.eldera.compass.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.eldera.compass.utils.SupportedLatLngToSearch;

import java.time.Duration;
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

    @Before
    public void startServer() throws Exception {
        server = new MapsWebServer();
        SupportedLatLngToSearch.mapsApiUrl = server.start();
        app = RuntimeEnvironment.getApplication();
        GlobalValue.mLatitude = 0;
        GlobalValue.mLongtitude = 0;
        GlobalValue.distanceRicRac = "";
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

    /** Starts MainActivity as the launcher would and lets the map become ready and loaded. */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        return controller.get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for background work that answers there. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        return (T) ReflectionHelpers.getField(owner, name);
    }
}
