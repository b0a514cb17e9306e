/*
 * Abstract base for location sources that reads tracking settings from default shared preferences
 * when it is built, then filters incoming fixes before handing them on. Subclasses implement
 * startUpdates and stopUpdates and pass each raw fix to updateLocation. That method compares the
 * fix with the last one it forwarded (lastLocation), and only fixes that pass are wrapped in a
 * Position with the device id and current battery percentage and sent to the listener.
 */
package com.alrorex.android.navigation.settings.providers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alrorex.android.navigation.settings.model.Position;
import com.alrorex.android.utils.DistanceCalculator;

public abstract class PositionProvider {

    protected static final String TAG = PositionProvider.class.getSimpleName();

    /**
     * 30 000 ms (30 s). It is used as the request interval when a distance or angle filter is on,
     * so fixes arrive often enough for those filters to be tested.
     */
    private static final int MINIMUM_INTERVAL = 1000 * 30;

    public interface PositionListener {
        void onPositionUpdate(Position position);
    }

    private final PositionListener listener;
    private final Context context;
    private String deviceId;
    private Location lastLocation;

    protected final LocationManager locationManager;
    protected long interval;
    protected double distance;
    protected double angle;
    protected long requestInterval;
    protected String type;

    public PositionProvider(Context context, PositionListener listener) {
        this.context = context;
        this.listener = listener;

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        deviceId = preferences.getString("imei", "undefined");
        // The preference is in seconds and is stored in milliseconds; the default of 600 gives 600
        // 000 ms.
        interval = preferences.getInt("interval", 600) * 1000;
        Log.d(TAG, "PositionProvider: interval=" + interval);
        distance = preferences.getInt("distance", 0);
        angle = preferences.getInt("angle", 0);

        // For example, with interval 600 s and distance 100, fixes are requested every 30 s. A
        // move of 100 m is then forwarded within about 30 s, while the time rule still forwards a
        // fix after 10 minutes.
        if (distance > 0 || angle > 0) {
            requestInterval = MINIMUM_INTERVAL;
        } else {
            requestInterval = interval;
        }
        Log.d(TAG, "PositionProvider: requestInterval=" + requestInterval);

        type = preferences.getString("provider", LocationManager.GPS_PROVIDER);
    }

    protected void updateLocation(Location location) {
        // A null fix returns here without logging anything.
        if (location == null) {
            return;
        }
        // A fix is forwarded if it is the first one, if at least interval ms have passed, if it
        // has moved at least distance, or if its bearing has turned by at least angle either way
        // round. Both comparisons are against the last forwarded fix.
        if (location != null
                && (lastLocation == null
                || location.getTime() - lastLocation.getTime() >= interval
                || (distance > 0
                && DistanceCalculator.distance(location.getLatitude(), location.getLongitude(),
                lastLocation.getLatitude(), lastLocation.getLongitude()) >= distance)
                || (angle > 0
                && Math.min(Math.abs(location.getBearing() - lastLocation.getBearing()),
                360 - Math.abs(location.getBearing() - lastLocation.getBearing())) >= angle))) {

            Log.i(TAG, "location new");
            // The baseline moves only when a fix is forwarded, so small changes add up. With
            // distance 50 and fixes 30 m apart in a line, the second fix is ignored at 30 m and
            // the third is forwarded at 60 m. For angle, bearings 350 and 10 give min(340, 20) =
            // 20.
            lastLocation = location;
            listener.onPositionUpdate(new Position(deviceId, location, getBatteryLevel(context)));
        } else {
            Log.i(TAG, location != null ? "location ignored" : "location nil");
        }
    }

    public abstract void startUpdates();

    public abstract void stopUpdates();

    public static double getBatteryLevel(Context context) {
        double batteryLevel = 0;
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a registration. The result is a percentage: level 45 and scale
        // 100 give 45.0. A null intent returns 0.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

            // The cast before multiplying avoids integer division, so level 3 and scale 4 give
            // 75.0 rather than 0.
            batteryLevel = ((double) level * 100) / scale;
        }
        return batteryLevel;
    }
}
