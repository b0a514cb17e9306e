/*
 * Feeds fixes straight into AndroidPositionProvider.onLocationChanged and collects the positions
 * it passes on. The "interval", "distance" and "angle" preferences (seconds, metres, degrees) are
 * stored first, so that each provider is built with them. It also reads the provider's request
 * interval and battery level.
 */
package com.alrorex.android.navigation.settings;

import static com.alrorex.android.navigation.TrackingTest.fix;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.alrorex.android.navigation.settings.model.Position;
import com.alrorex.android.navigation.settings.providers.AndroidPositionProvider;
import com.alrorex.android.navigation.settings.providers.PositionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Position> sent = new ArrayList<>();

    /**
     * The settings are committed before construction so the new provider sees them; its listener
     * is sent::add, so every position it passes on lands in the list.
     */
    private AndroidPositionProvider provider(int interval, int distance, int angle) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("interval", interval)
                .putInt("distance", distance).putInt("angle", angle).commit();
        return new AndroidPositionProvider(app, sent::add);
    }

    private void feed(AndroidPositionProvider provider, Location... fixes) {
        for (Location location : fixes) {
            provider.onLocationChanged(location);
        }
    }

    @Test
    public void theFirstFixAndOnesAfterTheIntervalPass() {
        // With a 60 s interval, fix 0 is sent. The fix at 59 s is dropped even though it moved and
        // turned, since distance 0 and angle 0 add no filter. The fix at 60 s is sent, and the one
        // at 100 s is dropped because it is only 40 s after the last sent fix.
        feed(provider(60, 0, 0), fix(0, 10, 10, 0), fix(59, 11, 11, 90), fix(60, 10, 10, 0), fix(100, 10, 10, 0));
        assertEquals(2, sent.size());
        assertEquals(60000, sent.get(1).getTime().getTime() - sent.get(0).getTime().getTime());
    }

    @Test
    public void distanceAndAngleFiltersCompareWithTheLastSentFix() {
        // 0.001 degrees of latitude is about 111 metres
        feed(provider(600, 100, 0), fix(0, 10, 10, 0), fix(1, 10.0005, 10, 0), fix(2, 10.001, 10, 0));
        assertEquals(2, sent.size());
        assertEquals(10.001, sent.get(1).getLatitude(), 1e-9);

        sent.clear();
        // With a 30° angle filter, a bearing of 20 is dropped and 30 passes, so a turn equal to
        // the limit counts.
        feed(provider(600, 0, 30), fix(0, 10, 10, 0), fix(1, 10, 10, 20), fix(2, 10, 10, 30));
        assertEquals(2, sent.size());
        assertEquals(2000, sent.get(1).getTime().getTime() - sent.get(0).getTime().getTime());
    }

    @Test
    public void aDistanceOrAngleFilterAsksForFixesEveryThirtySeconds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // requestInterval is private on PositionProvider, so it is read through reflection. An
        // angle filter of 15 lowers it from 600000 ms to 30000 ms.
        java.lang.reflect.Field requestInterval = PositionProvider.class.getDeclaredField("requestInterval");
        requestInterval.setAccessible(true);
        assertEquals(600000L, requestInterval.get(provider(600, 0, 0)));
        assertEquals(30000L, requestInterval.get(provider(600, 0, 15)));
    }

    @Test
    public void theBatteryLevelIsAPercentageOfTheScale() {
        // Before any battery broadcast, the level reads as 0; afterwards 45 of 50 gives 90.0.
        assertEquals(0, PositionProvider.getBatteryLevel(app), 0);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(90.0, PositionProvider.getBatteryLevel(app), 1e-9);
    }
}
