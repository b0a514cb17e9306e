/*
 * Contract for the tasks list screen, which splits tasks into four lists (open, in progress,
 * failed and completed), each held by the presenter through a setter and a getter. The view gets
 * the filters as names and values. It loads data with a type that is passed back to its loading
 * start and finish calls along with a loading status. It also refreshes or filters the lists it
 * shows.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

import java.util.ArrayList;

public interface TasksListContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void showLists();

        void onFilterClicked();

        void onFilterSelected(String filterType);

        void onLoadingStarted(int type);

        void onLoadingFinished(int loadingStatus, int type);

        void onRefresh();

        void filterLists();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        ArrayList<String> getAvailableFilterNames();

        ArrayList<Integer> getAvailableFilterValues();

        void getData(int type);

        void setOpenTasksList(ArrayList<Task> openTasksList);

        ArrayList<Task> getOpenTasksList();

        void setInProgressTasksList(ArrayList<Task> inProgressTasksList);

        ArrayList<Task> getInProgressTasksList();

        void setFailedTasksList(ArrayList<Task> failedTasksList);

        ArrayList<Task> getFailedTasksList();

        void setCompletedTasksList(ArrayList<Task> completedTasksList);

        ArrayList<Task> getCompletedTasksList();

        int getDownloadStatus();
    }
}
