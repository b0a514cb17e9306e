/*
 * Presenter for the task navigation view. Its constructor registers it with the view through
 * setPresenter, so it must be built before the fragment's onCreate runs. It keeps the context and
 * default shared preferences, but its onCreate and onResume callbacks do nothing.
 */
package com.alrorex.android.navigation.tasks_navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class TasksNavigationPresenter implements TasksNavigationContract.Presenter {

    private static final String TAG = TasksNavigationPresenter.class.getSimpleName();

    private final Context mContext;
    private final TasksNavigationContract.View mView;
    private final SharedPreferences mPreferences;

    public TasksNavigationPresenter(Context context, @NonNull TasksNavigationContract.View view) {
        this.mContext = context;
        // A null view throws NullPointerException with this message before setPresenter is called.
        this.mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }
}
