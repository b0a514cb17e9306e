/*
 * Hosts the screens after login. The tasks navigation fragment fills the content area, and
 * openChat replaces it with the chat on a back stack entry, so a non-empty back stack means the
 * chat is shown. The menu shows filter and chat only on the tasks list, so each screen change
 * calls invalidateOptionsMenu to rebuild it. Location tracking starts at creation once
 * fine-location permission is granted, feeds each fix to PositionSender, and stops in onDestroy.
 */
package com.alrorex.android.navigation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.alrorex.android.R;
import com.alrorex.android.base.BaseActivity;
import com.alrorex.android.navigation.chat.ChatFragment;
import com.alrorex.android.navigation.chat.ChatPresenter;
import com.alrorex.android.navigation.settings.network.PositionSender;
import com.alrorex.android.navigation.settings.providers.AndroidPositionProvider;
import com.alrorex.android.navigation.settings.providers.PositionProvider;
import com.alrorex.android.navigation.tasks_navigation.TasksNavigationFragment;
import com.alrorex.android.navigation.tasks_navigation.TasksNavigationPresenter;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.ITasksListClickListener;

/**
 * The screen after login: the tasks screens, the chat on top of them, and the position tracking.
 */
public class NavigationActivity extends BaseActivity implements ITasksListClickListener {

    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to
     * startTracking.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * The getCurrentScreen value that means the tasks list is showing.
     */
    private static final int SCREEN_TASKS_LIST = 10;

    private TasksNavigationFragment mTasksNavigationFragment;
    /**
     * Stays null until the permission is granted, which is why onDestroy checks it.
     */
    private PositionProvider mPositionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTasksNavigationFragment = TasksNavigationFragment.newInstance();
        // The presenter is built together with its view and is not kept in a field here.
        new TasksNavigationPresenter(this, mTasksNavigationFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mTasksNavigationFragment)
                .commit();

        startTracking();
    }

    @Override
    protected void onDestroy() {
        if (mPositionProvider != null) {
            // Ends location updates before the activity goes away. The provider exists only if
            // tracking ever started.
            mPositionProvider.stopUpdates();
        }
        super.onDestroy();
    }

    private void startTracking() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mPositionProvider = new AndroidPositionProvider(this, new PositionSender(this));
            mPositionProvider.startUpdates();
        } else {
            // When the user grants the permission, onRequestPermissionsResult calls startTracking
            // again; on denial no tracking happens.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted. Only a grant of the single requested
        // permission restarts tracking, which then takes the granted branch.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startTracking();
        }
    }

    private boolean isChatShown() {
        // openChat is what adds back stack entries here, so any entry means the chat covers the
        // tasks screens.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Filter and chat belong to the tasks list.
        boolean listShown = !isChatShown()
                && mTasksNavigationFragment.getCurrentScreen() == SCREEN_TASKS_LIST;
        menu.findItem(R.id.action_filter).setVisible(listShown);
        menu.findItem(R.id.action_chat).setVisible(listShown);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                mTasksNavigationFragment.onFilterClicked();
                return true;
            case R.id.action_chat:
                openChat();
                return true;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void openChat() {
        ChatFragment chatFragment = ChatFragment.newInstance();
        new ChatPresenter(this, chatFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, chatFragment)
                .addToBackStack(null)
                .commit();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        if (isChatShown()) {
            // Back closes the chat first. With no chat, the tasks fragment handles back itself.
            getSupportFragmentManager().popBackStack();
        } else {
            mTasksNavigationFragment.onBackPressed();
        }
        // Refreshed in both cases, because the visible screen may have changed.
        invalidateOptionsMenu();
    }

    public void onTasksListSelected() {
        invalidateOptionsMenu();
    }

    @Override
    public void onTaskSelected(Task item) {
        mTasksNavigationFragment.onTaskSelected(item);
        invalidateOptionsMenu();
    }

    public void onTaskCompleted(Task task) {
        mTasksNavigationFragment.onTaskCompleted();
        invalidateOptionsMenu();
    }

    public void onTaskSubmitted() {
        mTasksNavigationFragment.onTaskSubmitted();
        invalidateOptionsMenu();
    }

    public void closeApp() {
        // Finishes this activity only.
        finish();
    }
}
