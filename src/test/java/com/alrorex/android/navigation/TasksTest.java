/*
 * Drives NavigationActivity under Robolectric through the task screens and checks what each screen
 * shows and what status the tracker server has stored afterwards. Each test logs in as IDENTIFIER
 * in setUp, builds the activity with start(), then clicks rows, buttons and dialog actions through
 * the small helpers below. Between refreshes, some tests rewrite the "imei" or "selected_server"
 * preference so that the next load meets another device or an address with no server. Outcomes are
 * read back in two ways: from views found by id, and from the server through taskStatus and
 * taskSignature for tasks 101 (open) and 102 (in progress).
 */
package com.alrorex.android.navigation;

import static com.alrorex.android.TestSupport.DEVICE_ID;
import static com.alrorex.android.TestSupport.IDENTIFIER;
import static com.alrorex.android.TestSupport.findShownText;
import static com.alrorex.android.TestSupport.fragment;
import static com.alrorex.android.TestSupport.latestDialog;
import static com.alrorex.android.TestSupport.loggedIn;
import static com.alrorex.android.TestSupport.pick;
import static com.alrorex.android.TestSupport.server;
import static com.alrorex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alrorex.android.R;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListAdapter;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import stub.TrackerServer;

/**
 * The task jobs, from the list after login through details, status changes, directions, signature
 * and back.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Read back after UI actions to see which status code and signature the app actually sent, for
     * example "2" after Accept and "9" after a signed Complete.
     */
    private TrackerServer server;
    /**
     * Default preferences of the test application; tests change "imei" and "selected_server" here
     * to steer the requests that follow.
     */
    private SharedPreferences preferences;
    private NavigationActivity activity;

    /**
     * Login state is written before any activity is built, so every test that calls start() begins
     * as the device IDENTIFIER with DEVICE_ID.
     */
    @Before
    public void setUp() throws Exception {
        server = server();
        loggedIn(RuntimeEnvironment.getApplication(), IDENTIFIER, DEVICE_ID);
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setupActivity takes the activity through create, start and resume; waiting for the progress
     * bar to hide means the first task load has ended, so assertions see the list or its empty
     * state.
     */
    private void start() {
        activity = Robolectric.setupActivity(NavigationActivity.class);
        waitFor(() -> !shown(R.id.progressBar));
    }

    /**
     * The null check covers ids whose layout is not on screen, such as the detail buttons while
     * the list is showing; isShown is false when any ancestor is hidden, which is how the filter's
     * hidden containers are detected.
     */
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The generic findViewById infers RecyclerView from the return type, so an id of another kind
     * of view fails with a ClassCastException at this point.
     */
    private RecyclerView section(int id) {
        return activity.findViewById(id);
    }

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first row and waits for either the success button or the description text,
     * because failed and completed tasks hide the bottom buttons (see theButtonsFollowTheStatus).
     */
    private void openTask(int sectionId) {
        section(sectionId).getChildAt(0).performClick();
        waitFor(() -> shown(R.id.button_success) || shown(R.id.textView_device_identifier_status));
    }

    /**
     * Waits for the snackbar with this exact message, not for any snackbar.
     */
    private void waitForSnackbar(int textId) {
        waitFor(() -> shown(R.id.snackbar_text) && text(R.id.snackbar_text).equals(activity.getString(textId)));
    }

    /**
     * The seeded data gives one task per status; each section must show exactly that row, with the
     * status label in its own colour.
     */
    @Test
    public void theListShowsTheTasksInFourColouredSections() {
        start();

        // The four arrays are matched by index: sections[i] holds titles[i], labelled statuses[i]
        // in colours[i].
        int[] sections = {R.id.recyclerView_open, R.id.recyclerView_in_progress, R.id.recyclerView_failed,
                R.id.recyclerView_completed};
        String[] titles = {"Flowers to the bakery", "Parcel to the library", "Boxes to the school",
                "Letters to the town hall"};
        int[] statuses = {R.string.status_open, R.string.status_in_progress, R.string.status_failed,
                R.string.status_completed};
        int[] colours = {R.color.primary, R.color.material_yellow500, R.color.material_red500,
                R.color.material_green500};
        for (int i = 0; i < sections.length; i++) {
            assertTrue(section(sections[i]).isShown());
            assertEquals(1, section(sections[i]).getChildCount());
            View row = section(sections[i]).getChildAt(0);
            assertEquals(titles[i], rowText(row, R.id.textView_title));
            assertEquals(activity.getString(statuses[i]), rowText(row, R.id.textView_delivery_status));
            // The resource colour is compared with the label's current text colour, so a row that
            // only sets the background would fail here.
            assertEquals(activity.getResources().getColor(colours[i]),
                    ((TextView) row.findViewById(R.id.textView_delivery_status)).getCurrentTextColor());
        }
        View open = section(R.id.recyclerView_open).getChildAt(0);
        assertEquals("2026-12-18 12:00:00", rowText(open, R.id.textView_delivery_time_to));
        assertEquals("Baker St 221", rowText(open, R.id.textView_delivery_address));
        // The completed task's row shows "-" as its delivery address, the placeholder the list
        // uses in place of an address.
        assertEquals("-", rowText(section(R.id.recyclerView_completed).getChildAt(0), R.id.textView_delivery_address));
        assertFalse(shown(R.id.textView_no_data));
    }

    /**
     * Rebinding check: a row first drawn for a seeded task is refilled with a task parsed from
     * JSON that has only an id and a title, and it must not keep the old time, status or colour.
     */
    @Test
    public void aRowBoundAgainToATaskWithoutTimeOrStatusKeepsNothingOfTheFormerTask() {
        start();
        RecyclerView open = section(R.id.recyclerView_open);
        TasksListAdapter adapter = (TasksListAdapter) open.getAdapter();
        adapter.clear();
        adapter.addAll(new ArrayList<>(Collections.singletonList(
                new Gson().fromJson("{\"id\": \"105\", \"title\": \"Keys to the office\"}", Task.class))));
        // The adapter's change appears only after the next layout, so the test waits until the
        // reused row shows the new title.
        waitFor(() -> "Keys to the office".equals(rowText(open.getChildAt(0), R.id.textView_title)));

        View row = open.getChildAt(0);
        assertEquals("", rowText(row, R.id.textView_delivery_time_to));
        assertEquals("", rowText(row, R.id.textView_delivery_status));
        // With no status, the row's details container falls back to a transparent background
        // rather than the previous status colour.
        assertEquals(Color.TRANSPARENT,
                ((ColorDrawable) row.findViewById(R.id.frameLayout_details_container).getBackground()).getColor());
    }

    /**
     * One activity goes through four loads started by calling onRefresh directly: device "idle"
     * (empty), IDENTIFIER (tasks), "unknown" (rejected) and a loopback address on port 9 (no
     * connection).
     */
    @Test
    public void noTasksAnErrorAndNoConnectionEachShowTheirStateAndRefreshLoadsAgain() {
        // The preference is written before start(), so the very first load already asks for the
        // "idle" device and ends in the no-data view.
        preferences.edit().putString("imei", "idle").commit();
        start();
        assertTrue(shown(R.id.textView_no_data));

        preferences.edit().putString("imei", IDENTIFIER).commit();
        ((SwipeRefreshLayout.OnRefreshListener) listFragment()).onRefresh();
        waitFor(() -> shown(R.id.recyclerView_open));
        assertFalse(shown(R.id.textView_no_data));

        // An identifier the server does not know is answered with 401, which the app reports with
        // the general error toast and the failed-to-download view.
        preferences.edit().putString("imei", "unknown").commit();
        ((SwipeRefreshLayout.OnRefreshListener) listFragment()).onRefresh();
        waitFor(() -> shown(R.id.textView_failed_to_download_data));
        assertEquals(activity.getString(R.string.error_happened), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.recyclerView_open));

        // Nothing answers on port 9 of the loopback address here, so the request fails to connect
        // rather than getting an HTTP error.
        preferences.edit().putString("selected_server", "http://127.0.0.1:9").commit();
        com.alrorex.android.network.NetworkManager.reset();
        // Clearing the toast record means the wait below can only pass on the network-connection
        // message, not on the earlier error toast.
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) listFragment()).onRefresh();
        waitFor(() -> activity.getString(R.string.error_check_network_connection)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(R.id.textView_failed_to_download_data));
    }

    private TasksListFragment listFragment() {
        return fragment(activity, TasksListFragment.class);
    }

    /**
     * The filter keeps one section visible, and that choice survives opening a task and coming
     * back; "all" restores every section, and in the details screen the filter action is gone.
     */
    @Test
    public void theFilterActionShowsOneSectionOrAll() {
        start();
        action(R.string.filter).performClick();
        pick(latestDialog(), activity.getString(R.string.status_failed));
        assertTrue(shown(R.id.recyclerView_failed));
        assertFalse(shown(R.id.linearLayout_open_container));
        assertFalse(shown(R.id.linearLayout_in_progress_container));
        assertFalse(shown(R.id.linearLayout_completed_container));

        // Opening and leaving a failed task checks that returning to the list does not reset the
        // filter.
        openTask(R.id.recyclerView_failed);
        activity.onBackPressed();
        waitFor(() -> shown(R.id.recyclerView_failed));

        action(R.string.filter).performClick();
        pick(latestDialog(), activity.getString(R.string.all));
        assertTrue(shown(R.id.linearLayout_open_container));
        assertTrue(shown(R.id.linearLayout_completed_container));
        assertEquals(1, section(R.id.recyclerView_open).getChildCount());

        openTask(R.id.recyclerView_open);
        // Passes only when no shown view carries the filter title, which means the details screen
        // has dropped the menu action.
        waitFor(() -> action(R.string.filter) == null);
    }

    /**
     * Finds the toolbar action by its visible title; it returns null when nothing shown has that
     * text, which the filter test relies on.
     */
    private View action(int title) {
        return findShownText(activity.getWindow().getDecorView(), activity.getString(title));
    }

    /**
     * The open task's details show its description, pick-up and delivery windows, time left as one
     * whole unit, both addresses, and Accept and Decline for the open status.
     */
    @Test
    public void tappingARowShowsItsDetailsWithTheTimeLeft() {
        start();
        openTask(R.id.recyclerView_open);

        assertEquals("Ring twice", text(R.id.textView_device_identifier_status));
        assertEquals("From: 2026-12-16 09:00:00", text(R.id.textView_details_pick_up_time_content_from_text));
        assertEquals("To: 2026-12-16 11:30:00", text(R.id.textView_details_pick_up_time_to_content_to_text));
        assertEquals("Time left: 2 hours", text(R.id.textView_details_pick_up_time_to_content_time_left_text));
        assertEquals("Time left: 2 days", text(R.id.textView_details_delivery_time_to_content_time_left_text));
        assertEquals("Pick up from: Main St 5", text(R.id.textView_details_pick_up_location_content_text));
        assertEquals("Deliver to: Baker St 221", text(R.id.textView_details_delivery_location_content_text));
        assertEquals(activity.getString(R.string.decline), text(R.id.button_failure));
        assertEquals(activity.getString(R.string.accept), text(R.id.button_success));
    }

    /**
     * The buttons change with the status: an in-progress task offers Fail and Complete, while
     * failed and completed tasks hide the button bar and show "-" for time left.
     */
    @Test
    public void theButtonsFollowTheStatus() {
        start();
        openTask(R.id.recyclerView_in_progress);
        assertEquals(activity.getString(R.string.fail), text(R.id.button_failure));
        assertEquals(activity.getString(R.string.complete), text(R.id.button_success));
        assertEquals("Time left: 30 seconds", text(R.id.textView_details_delivery_time_to_content_time_left_text));

        // Before each task is opened, the test goes back to the list and waits for it, because
        // openTask clicks a row of the list.
        for (int id : new int[]{R.id.recyclerView_failed, R.id.recyclerView_completed}) {
            activity.onBackPressed();
            waitFor(() -> shown(R.id.recyclerView_open));
            openTask(id);
            assertFalse(shown(R.id.constraintLayout_details_bottom_buttons_container));
            assertEquals("-", text(R.id.textView_details_pick_up_time_to_content_time_left_text));
        }
    }

    /**
     * Accept stores status "2" on task 101. It turns the buttons into Complete and Fail, and it
     * opens a dialog whose positive action starts navigation to the pick-up address.
     */
    @Test
    public void acceptSendsTwoAndOffersDirectionsToThePickUp() {
        start();
        openTask(R.id.recyclerView_open);

        activity.findViewById(R.id.button_success).performClick();
        MaterialDialog directions = latestDialog();
        assertEquals(activity.getString(R.string.get_directions), directions.getTitleView().getText().toString());
        // The button text changes only after the server replied, so the stored status is checked
        // only after this wait.
        waitFor(() -> text(R.id.button_success).equals(activity.getString(R.string.complete)));
        assertEquals("2", server.taskStatus(IDENTIFIER, "101"));
        assertEquals(activity.getString(R.string.fail), text(R.id.button_failure));

        directions.getActionButton(DialogAction.POSITIVE).performClick();
        // Spaces in the address come out as '+' in the navigation query.
        assertMapsIntent("google.navigation:q=Main+St+5");
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so consecutive calls check
     * the started activities in order.
     */
    private void assertMapsIntent(String uri) {
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals(uri, maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    /**
     * Each address block starts its own navigation intent: the pick-up block first, then the
     * delivery block.
     */
    @Test
    public void theAddressesStartTheNavigation() {
        start();
        openTask(R.id.recyclerView_open);

        activity.findViewById(R.id.constraintLayout_details_location_container_pick).performClick();
        assertMapsIntent("google.navigation:q=Main+St+5");
        activity.findViewById(R.id.constraintLayout_details_delivery_location_container_deliver).performClick();
        assertMapsIntent("google.navigation:q=Baker+St+221");
    }

    /**
     * Decline returns to the list and leaves the stored status at "1". Then, with an unknown
     * identifier, a failed Accept shows the error snackbar and changes neither the button nor the
     * stored status.
     */
    @Test
    public void declineGoesBackAndARefusedRequestKeepsTheStatus() {
        start();
        openTask(R.id.recyclerView_open);
        activity.findViewById(R.id.button_failure).performClick();
        waitFor(() -> shown(R.id.recyclerView_open));
        assertFalse(shown(R.id.button_failure));
        assertEquals("1", server.taskStatus(IDENTIFIER, "101"));

        openTask(R.id.recyclerView_open);
        preferences.edit().putString("imei", "unknown").commit();
        activity.findViewById(R.id.button_success).performClick();
        waitForSnackbar(R.string.error_happened);
        assertEquals(activity.getString(R.string.accept), text(R.id.button_success));
        assertEquals("1", server.taskStatus(IDENTIFIER, "101"));
    }

    /**
     * Fail first asks for confirmation and sends nothing until it is answered. The positive action
     * stores "3", the negative action stores "1", and both return to the list.
     */
    @Test
    public void failAsksFirstThenSendsThreeOrReopenSendsOne() {
        start();
        openTask(R.id.recyclerView_in_progress);
        activity.findViewById(R.id.button_failure).performClick();
        MaterialDialog confirm = latestDialog();
        assertEquals(activity.getString(R.string.task_details_confirmation_text),
                confirm.getContentView().getText().toString());
        // While the confirmation dialog is open, the task is still at its in-progress status "2".
        assertEquals("2", server.taskStatus(IDENTIFIER, "102"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shown(R.id.recyclerView_open));
        assertEquals("3", server.taskStatus(IDENTIFIER, "102"));

        openTask(R.id.recyclerView_in_progress);
        activity.findViewById(R.id.button_failure).performClick();
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> shown(R.id.recyclerView_open));
        assertEquals("1", server.taskStatus(IDENTIFIER, "102"));
    }

    /**
     * Sends down, move and up events at growing coordinates (10,10 to 60,40 to 90,80) so the
     * signature pad records one stroke; all three events share one timestamp.
     */
    private void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 80, 0));
    }

    /**
     * Completing needs a drawn signature. Submitting an empty pad gives the error snackbar, and a
     * stroke that is then cleared sends nothing. Only a kept stroke stores status "9" with a
     * Base64 PNG.
     */
    @Test
    public void completeTakesASignatureAndSendsNine() {
        start();
        openTask(R.id.recyclerView_in_progress);
        activity.findViewById(R.id.button_success).performClick();
        waitFor(() -> shown(R.id.linearLayout_signature));
        View pad = ((ViewGroup) activity.findViewById(R.id.linearLayout_signature)).getChildAt(0);

        activity.findViewById(R.id.button_submit).performClick();
        waitForSnackbar(R.string.error_happened);
        draw(pad);
        activity.findViewById(R.id.button_clear).performClick();
        activity.findViewById(R.id.button_submit).performClick();
        // Right after submitting a cleared pad, the server still has status "2" and no signature,
        // so the clear really emptied the pad.
        assertEquals("2", server.taskStatus(IDENTIFIER, "102"));
        assertNull(server.taskSignature(IDENTIFIER, "102"));

        draw(pad);
        activity.findViewById(R.id.button_submit).performClick();
        // The completed section then holds the seeded completed task and task 102, so its row
        // count reaches 2.
        waitFor(() -> shown(R.id.recyclerView_completed) && section(R.id.recyclerView_completed).getChildCount() == 2);
        assertEquals("9", server.taskStatus(IDENTIFIER, "102"));
        byte[] png = Base64.decode(server.taskSignature(IDENTIFIER, "102"), Base64.DEFAULT);
        // Bytes 1 to 3 of any PNG file are the ASCII letters of its format signature, so this
        // checks that the upload is a PNG image.
        assertEquals("PNG", new String(png, 1, 3));
        // Task 102 was the only in-progress task, so that section is hidden once it has moved.
        assertFalse(shown(R.id.recyclerView_in_progress));
    }

    /**
     * Back goes one step at a time: from the signature to the same task's details (its description
     * is shown again), then to the list, and from the list it finishes the activity.
     */
    @Test
    public void backStepsFromSignatureToDetailsToListAndThenClosesTheApp() {
        start();
        openTask(R.id.recyclerView_in_progress);
        activity.findViewById(R.id.button_success).performClick();
        waitFor(() -> shown(R.id.linearLayout_signature));

        activity.onBackPressed();
        waitFor(() -> shown(R.id.button_success));
        assertEquals("Fragile", text(R.id.textView_device_identifier_status));
        activity.onBackPressed();
        waitFor(() -> shown(R.id.recyclerView_open));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
