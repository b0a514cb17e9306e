/*
 * Checks that GPS fixes given to Robolectric's LocationManager become position lines on the
 * tracker server once the device is logged in and location permission is granted. setUp enables
 * the GPS provider and posts a sticky battery broadcast of level 45 on scale 50, which arrives as
 * battery=90.0. The fix helper builds the Location values used here and in PositionProviderTest.
 */
package com.alrorex.android.navigation;

import static com.alrorex.android.TestSupport.DEVICE_ID;
import static com.alrorex.android.TestSupport.IDENTIFIER;
import static com.alrorex.android.TestSupport.loggedIn;
import static com.alrorex.android.TestSupport.server;
import static com.alrorex.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import stub.TrackerServer;

/**
 * The tracking job: fixes from LocationManager reach the server's position port once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TrackerServer server;
    /**
     * Shadow of the application's LocationManager, used to enable GPS, feed fixes and count the
     * registered listeners.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = server();
        loggedIn(app, IDENTIFIER, DEVICE_ID);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    /**
     * Both the wall-clock time (a fixed base plus seconds) and the elapsed-realtime nanos come
     * from the same seconds value, so either clock sees the same spacing; for example, fix(10,
     * ...) has base+10000 ms and 10000000000 ns.
     */
    public static Location fix(long seconds, double latitude, double longitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(1765872000000L + seconds * 1000);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        return location;
    }

    /**
     * Of three fixes, only the first and the one 600 s later reach the server; the one 10 s after
     * the first does not. Destroying the activity removes its location listener.
     */
    @Test
    public void acceptedFixesReachTheServerWithTheDeviceAndBattery() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();

        locations.simulateLocation(fix(0, 52.52, 13.405, 90));
        locations.simulateLocation(fix(10, 52.53, 13.41, 90));
        locations.simulateLocation(fix(600, 48.8566, 2.3522, 90));
        waitFor(() -> server.positions().size() == 2);
        List<String> positions = server.positions();
        // Lines may arrive in either order, so they are sorted; both start with the same prefix
        // and a ten-digit time, so the earlier fix sorts first.
        Collections.sort(positions);
        // The millisecond time of fix(0) is sent in seconds, and battery=90.0 is 45 / 50 × 100.
        assertEquals("position device=" + IDENTIFIER + " time=1765872000 lat=52.52 lon=13.405 battery=90.0",
                positions.get(0));
        assertTrue(positions.get(1).contains("lat=48.8566 lon=2.3522"));

        controller.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Without the permission, the activity asks for ACCESS_FINE_LOCATION and registers no location
     * listener. Once permission is granted and the activity gets the grant through its result
     * callback with the same request code, a single fix reaches the server.
     */
    @Test
    public void thePermissionIsAskedForFirst() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        locations.simulateLocation(fix(0, 1.5, 2.5, 0));
        waitFor(() -> server.positions().size() == 1);
    }
}
