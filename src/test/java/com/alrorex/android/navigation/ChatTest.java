/*
 * Robolectric tests of the chat tab of NavigationActivity against the local TrackerServer. The
 * history is loaded page by page over HTTP, while live messages and room membership go through the
 * app's socket.io socket. openChat sets up a logged-in state, opens the tab and waits until the
 * progress bar is gone. tearDown destroys the activity and waits until the server holds no chat
 * client, so each test starts with an empty room.
 */
package com.alrorex.android.navigation;

import static com.alrorex.android.TestSupport.DEVICE_ID;
import static com.alrorex.android.TestSupport.IDENTIFIER;
import static com.alrorex.android.TestSupport.findShownText;
import static com.alrorex.android.TestSupport.fragment;
import static com.alrorex.android.TestSupport.loggedIn;
import static com.alrorex.android.TestSupport.server;
import static com.alrorex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorex.android.MainApplication;
import com.alrorex.android.R;
import com.alrorex.android.navigation.chat.ChatFragment;
import com.alrorex.android.network.NetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.socket.client.Socket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stub.TrackerServer;

/**
 * The chat jobs: history with its pages, sending, and messages arriving over socket.io.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private TrackerServer server;
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /** Ends the screen, and with it the socket, so that no room keeps a test's client. */
    @After
    public void tearDown() {
        controller.destroy();
        // Without this wait, a socket from one test could still be in the room when the next test
        // counts clients.
        waitFor(() -> server.chatClients(IDENTIFIER) == 0);
    }

    private void openChat(String identifier, String deviceId) {
        loggedIn(RuntimeEnvironment.getApplication(), identifier, deviceId);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        // The tab is found by the text it shows, which appears only after the screen has laid out,
        // so the test waits before clicking it.
        waitFor(() -> findShownText(activity.getWindow().getDecorView(), activity.getString(R.string.chat)) != null);
        findShownText(activity.getWindow().getDecorView(), activity.getString(R.string.chat)).performClick();
        // Waits for the history request to end, whether it filled the list or failed.
        waitFor(() -> activity.findViewById(R.id.progressBar) != null
                && activity.findViewById(R.id.recyclerView_messages_list) != null
                && !activity.findViewById(R.id.progressBar).isShown());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView_messages_list);
    }

    private String message(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.textView_message)).getText().toString();
    }

    /**
     * Returns null for rows whose layout has no sender view, which is the case for the device's
     * own messages in the first test.
     */
    private TextView sender(int row) {
        return list().getChildAt(row).findViewById(R.id.textView_sender_email);
    }

    @Test
    public void theChatShowsItsNewestPageAndLoadsEarlierOnesUntilAllAreLoaded() {
        openChat(IDENTIFIER, DEVICE_ID);
        // The first request gives only the newest page of five rows, and earlier pages are later
        // added at the top.
        assertEquals(5, list().getChildCount());
        assertEquals("Task 101 is urgent", message(0));
        assertEquals("dispatcher@tracker.example", sender(0).getText().toString());
        assertEquals("Noted", message(3));
        assertNull(sender(3));

        activity.findViewById(R.id.button_load_earlier_messages).performClick();
        // The list grows from five rows to seven, with the earlier messages at the top.
        waitFor(() -> list().getChildCount() == 7);
        assertEquals("Good morning", message(0));
        assertEquals("Please call when you arrive", message(6));

        activity.findViewById(R.id.button_load_earlier_messages).performClick();
        // Asserted without waiting: once the last page is known, no request is made and the toast
        // appears at once.
        assertEquals(activity.getString(R.string.all_data_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(7, list().getChildCount());
    }

    @Test
    public void anEarlierPageWithoutMetaIsTheLastOne() throws Exception {
        openChat(IDENTIFIER, DEVICE_ID);
        HttpServer older = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A separate loopback server answers every path with one message and no meta block.
        older.createContext("/", exchange -> {
            byte[] bytes = "{\"status\": 1, \"data\": [{\"chattable_id\": \"3\", \"content\": \"Older\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        older.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("selected_server",
                    "http://127.0.0.1:" + older.getAddress().getPort()).commit();
            // Forgets the cached Retrofit so that the next request uses the port just stored in
            // selected_server.
            NetworkManager.reset();
            activity.findViewById(R.id.button_load_earlier_messages).performClick();
            waitFor(() -> list().getChildCount() == 6);
            assertEquals("Older", message(0));

            // A page without meta counts as the last one, so the next tap only shows the
            // all-loaded toast.
            activity.findViewById(R.id.button_load_earlier_messages).performClick();
            assertEquals(activity.getString(R.string.all_data_loaded), ShadowToast.getTextOfLatestToast());
        } finally {
            older.stop(0);
        }
    }

    @Test
    public void aHistoryThatArrivesAfterTheHandshakeStillJoinsTheRoom() {
        // An unknown identifier makes the history fail while the socket still connects. The wait
        // runs 300 ms past connection so the handshake is over before any history exists.
        openChat("unknown", DEVICE_ID);
        assertTrue(activity.findViewById(R.id.textView_failed_to_download_data).isShown());
        Socket socket = ((MainApplication) activity.getApplication()).getSocket();
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> socket.connected() && System.currentTimeMillis() > settled);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("imei", IDENTIFIER).commit();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(activity, ChatFragment.class)).onRefresh();
        waitFor(() -> list().isShown());
        waitFor(() -> server.chatClients(IDENTIFIER) == 1);
        server.sendFromDispatcher(IDENTIFIER, "Welcome back");
        waitFor(() -> "Welcome back".equals(message(list().getChildCount() - 1)));
    }

    @Test
    public void noChatShowsNoData() {
        // A device with no messages shows the no-data text and hides the list.
        openChat("idle", "2");
        assertTrue(activity.findViewById(R.id.textView_no_data).isShown());
        assertFalse(list().isShown());
    }

    @Test
    public void sentAndReceivedMessagesArriveLiveAndALostServerShowsAnError() {
        openChat(IDENTIFIER, DEVICE_ID);
        waitFor(() -> server.chatClients(IDENTIFIER) == 1);

        EditText field = activity.findViewById(R.id.editText_message);
        View send = activity.findViewById(R.id.button_send_message);
        field.setText("On my way");
        send.performClick();
        // Sending clears the field at once and disables the button until the server's answer
        // enables it again.
        assertEquals("", field.getText().toString());
        assertFalse(send.isEnabled());
        waitFor(send::isEnabled);
        // Index 7 comes right after the seven seeded messages that the first test loads.
        assertEquals("On my way", server.messages(IDENTIFIER).get(7));

        server.sendFromDispatcher(IDENTIFIER, "Thanks, see you");
        waitFor(() -> "Thanks, see you".equals(message(list().getChildCount() - 1)));
        // The sent message appears in the list too, just above the dispatcher's reply.
        assertEquals("On my way", message(list().getChildCount() - 2));

        ShadowToast.reset();
        // Dropping the server side of the connection must show up as the network-connection toast.
        server.dropChatConnections(IDENTIFIER);
        waitFor(() -> activity.getString(R.string.check_network_connection).equals(ShadowToast.getTextOfLatestToast()));

        // Resuming reconnects and rejoins the room and pausing leaves it, so the socket follows
        // the activity's pause and resume.
        controller.pause().resume();
        waitFor(() -> server.chatClients(IDENTIFIER) == 1);

        controller.pause();
        waitFor(() -> server.chatClients(IDENTIFIER) == 0);
    }
}
