/*
 * Pairs the task details view with its presenter: the presenter holds the current task and updates
 * its status. The view shows the details, loading and errors, and the outcome as declined,
 * accepted or failed, or it passes the task on when completion is clicked.
 */
package com.alrorex.android.navigation.tasks_navigation.task_details;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

public interface TaskDetailsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        void showTaskDetails();

        void handleBottomButtonsStates();

        void onTaskDeclined();

        void onTaskAccepted();

        void onTaskFailed();

        void onTaskCompletedClicked(Task task);
    }

    interface Presenter {
        void onCreate();

        void onResume();

        void setTask(Task task);

        Task getTask();

        void updateStatus(String status);
    }
}
