/*
 * Defines the tasks screens' view and presenter. The presenter gets only lifecycle calls. The view
 * gets loading and error calls, plus the events NavigationActivity forwards: task selection, back,
 * filter, completion and submission.
 */
package com.alrorex.android.navigation.tasks_navigation;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

public interface TasksNavigationContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        void onTaskSelected(Task item);

        void onBackPressed();

        void onFilterClicked();

        void onTaskCompleted();

        void onTaskSubmitted();
    }

    interface Presenter {
        void onCreate();

        void onResume();
    }
}
