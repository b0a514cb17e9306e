/*
 * Robolectric tests of the login screen against the local TrackerServer, which
 * TestSupport.server() resets before each test. Each test types an identifier and clicks buttons,
 * then polls the main looper with waitFor, because Retrofit posts its answers there later. The
 * tests cover server choice and remembered login, refused and malformed answers, the checks made
 * before any request, the demo login and the help actions.
 */
package com.alrorex.android.login;

import static com.alrorex.android.TestSupport.IDENTIFIER;
import static com.alrorex.android.TestSupport.latestDialog;
import static com.alrorex.android.TestSupport.pick;
import static com.alrorex.android.TestSupport.server;
import static com.alrorex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrorex.android.R;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.network.NetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private SharedPreferences preferences;

    /**
     * Resets the server's seed data and NetworkManager's cached Retrofit before the activity
     * exists, so no test reuses a client built for another server.
     */
    @Before
    public void setUp() throws Exception {
        server();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private void logIn(String identifier) {
        ((EditText) activity.findViewById(R.id.editText_device_identifier)).setText(identifier);
        activity.findViewById(R.id.button_log_in).performClick();
    }

    /**
     * Finishing is taken as the sign that the next screen was started, so the next started intent
     * is read only after that.
     */
    private Intent waitForNextScreen() {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls because the toast comes from a network callback that is posted to the main looper.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInOnAPickedServerOpensTheTasksAndIsRemembered() {
        // The server picker is a MaterialDialog list. Picking a row both relabels the button and
        // stores that server's URL under selected_server.
        activity.findViewById(R.id.button_select_server).performClick();
        pick(latestDialog(), "Europe");
        assertEquals("Europe", ((Button) activity.findViewById(R.id.button_select_server)).getText().toString());
        assertEquals("http://europe.example", preferences.getString("selected_server", "-"));
        activity.findViewById(R.id.checkBox_remember_me).performClick();

        logIn(IDENTIFIER);
        // Checked right after the click, before waitFor idles the looper, so the progress bar must
        // show while the request is still pending.
        assertTrue(activity.findViewById(R.id.progressBar).isShown());

        assertEquals(NavigationActivity.class.getName(), waitForNextScreen().getComponent().getClassName());
        assertEquals(IDENTIFIER, preferences.getString("imei", "-"));
        assertEquals("17", preferences.getString("device_id", "-"));

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginWithoutRememberMeShowsTheLoginScreenAgain() {
        // Only the logged-in flag is set, without remember me, so the login screen stays and
        // starts nothing.
        preferences.edit().putBoolean("user_logged_in", true).commit();

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);

        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aRefusedLoginShowsTheChosenServersMessage() {
        preferences.edit().putString("selected_server", "http://127.0.0.1").commit();

        ((EditText) activity.findViewById(R.id.editText_device_identifier)).setText("unknown");
        // A demo login with an identifier the server does not know ends in the app's generic error
        // text.
        activity.findViewById(R.id.button_demo).performClick();
        waitForToast(activity.getString(R.string.error_happened));

        logIn("unknown");

        // A regular login with the same identifier shows the message the server sent with its
        // refusal, hides the progress bar and keeps the screen open.
        waitForToast("No device with this identifier");
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
        assertFalse(activity.isFinishing());
        // Building a request without running it shows which host the cached Retrofit points at,
        // here the server chosen in the preferences.
        assertEquals("127.0.0.1", NetworkManager.getTasksApi(activity).getTasksList("x").request().url().host());
    }

    @Test
    public void theInputIsCheckedBeforeAnyRequest() {
        // An empty identifier is refused with a toast at once, with no waiting, since no request
        // is made.
        logIn("");
        assertEquals(activity.getString(R.string.error_wrong_device_identifier), ShadowToast.getTextOfLatestToast());

        // With an identifier but no server chosen, the missing server is the next check, because
        // preferences start empty in each Robolectric test.
        logIn(IDENTIFIER);
        assertEquals(activity.getString(R.string.error_wrong_server), ShadowToast.getTextOfLatestToast());

        // An ftp URL gives two toasts, the invalid-URL one first and then the wrong-server one,
        // and the activity keeps running.
        preferences.edit().putString("selected_server", "ftp://europe.example").commit();
        logIn(IDENTIFIER);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_msg_invalid_url)));
        assertEquals(activity.getString(R.string.error_wrong_server), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anErrorBodyWithoutAMessageShowsTheGenericError() throws Exception {
        // A one-off HTTP server on a free loopback port answers every path with status 500. The
        // body sits in a one-element array so that the handler lambda reads the value the test
        // changes later.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] body = {"{\"error\": 1}"};
        refusing.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        refusing.start();
        try {
            preferences.edit().putString("selected_server",
                    "http://127.0.0.1:" + refusing.getAddress().getPort()).commit();
            String generic = activity.getString(R.string.error_happened);

            logIn(IDENTIFIER);
            waitForToast(generic);

            // Cleared so the second wait cannot pass on the first toast.
            ShadowToast.reset();
            // A body that is not JSON at all must also fall back to the generic error.
            body[0] = "<html>not json</html>";
            logIn(IDENTIFIER);
            waitForToast(generic);
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void theDemoLoginOpensTheDemoServersTasks() {
        preferences.edit().putString("selected_server", "http://127.0.0.1").commit();
        logIn("unknown");
        waitForToast("No device with this identifier");

        ((EditText) activity.findViewById(R.id.editText_device_identifier)).setText("demo");
        activity.findViewById(R.id.button_demo).performClick();

        Intent next = waitForNextScreen();
        // The demo login stores its own device id, 1, in place of the 17 that the regular server
        // returns.
        assertEquals("1", preferences.getString("device_id", "-"));

        // The started intent is fed into a real NavigationActivity, whose open-tasks list must
        // fill with the demo's single task.
        NavigationActivity tasks = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        waitFor(() -> tasks.findViewById(R.id.recyclerView_open) != null
                && ((android.support.v7.widget.RecyclerView) tasks.findViewById(R.id.recyclerView_open))
                .getChildCount() == 1);
        TextView title = tasks.findViewById(R.id.textView_title);
        assertEquals("Demo delivery", title.getText().toString());
        assertEquals("demo.example", NetworkManager.getTasksApi(tasks).getTasksList("demo").request().url().host());
    }

    @Test
    public void theHelpActionsOpenTheTutorialMailHintAndVideo() {
        activity.findViewById(R.id.button_tutorial).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals("vnd.youtube:" + activity.getString(R.string.tutorial_youtube_key), tutorial.getDataString());

        activity.findViewById(R.id.button_support).performClick();
        // The mail intent comes wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.button_hint).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.login_hint_text),
                ((TextView) popup.getContentView().findViewById(R.id.textView_popup)).getText().toString());

        activity.findViewById(R.id.button_video).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        VideoView player = video.findViewById(R.id.videoPlayer);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/" + R.raw.low_water_signal));
        assertTrue(player.isPlaying());
        ImageButton play = video.findViewById(R.id.button_play);
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());
        assertTrue(video.findViewById(R.id.seekBar_volume).isShown());
        SeekBar timer = video.findViewById(R.id.seekBar_play_timer);
        assertTrue(timer.isShown());

        // After dismissal the play timer must stop following the player: seeking to 40 and running
        // the looper for two seconds leaves its progress at 0.
        video.dismiss();
        player.seekTo(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, timer.getProgress());
    }
}
