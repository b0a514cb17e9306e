package com.alrorex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.alrorex.android.network.NetworkManager;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.TrackerServer;

/**
 * Test helpers: the server stand-in, the app's own settings pointed at it, and waiting on the main
 * looper for the answers that Retrofit and socket.io post there.
 */
public final class TestSupport {

    public static final String IDENTIFIER = "356938035643809";
    public static final String DEVICE_ID = "17";

    private TestSupport() {
    }

    /** The stand-in, back at its seed, with the app's Retrofit forgotten. */
    public static TrackerServer server() throws IOException {
        TrackerServer server = TrackerServer.start();
        server.reset();
        NetworkManager.reset();
        return server;
    }

    /** The state a login leaves: the app then starts on its tasks. */
    public static void loggedIn(Context context, String identifier, String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("selected_server", "http://127.0.0.1")
                .putString("imei", identifier)
                .putString("device_id", deviceId)
                .putBoolean("user_logged_in", true)
                .commit();
    }

    /** Taps the row of a MaterialDialog list that shows the text. */
    public static void pick(MaterialDialog dialog, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.md_title);
            if (title != null && title.getText().toString().equals(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The newest dialog on screen, as the MaterialDialog it is. */
    public static MaterialDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown view under root whose text is the given one, or null. */
    public static View findShownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findShownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of the given type on screen, at the top or one level down. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
