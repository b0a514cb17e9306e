/*
 * Fetches the user's task list through the tasks API, splits it by status into four lists and
 * reports progress and outcome to the view. The constructor registers itself with the view and
 * opens the default shared preferences, from which getData reads the key sent with each request.
 * getData sets mDownloadStatus to 0 and calls onLoadingStarted. When the Retrofit callback arrives
 * it swaps in all four lists, calls showLists and ends with an outcome code, which it both stores
 * and passes to onLoadingFinished. The getters return the stored lists themselves, so callers see
 * whatever the latest response put there.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.alrorex.android.R;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.navigation.tasks_navigation.model.TasksListResult;
import com.alrorex.android.navigation.tasks_navigation.network.TasksApiInterface;
import com.alrorex.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksListPresenter implements TasksListContract.Presenter {
    private static final String TAG = TasksListPresenter.class.getSimpleName();

    private final Context mContext;
    private final TasksListContract.View mView;

    private final SharedPreferences mPreferences;
    /**
     * The lists start empty so the getters never return null before the first response; a
     * successful response replaces each reference rather than clearing the old list.
     */
    private ArrayList<Task> mOpenTasksList = new ArrayList<>();
    private ArrayList<Task> mInProgressTasksList = new ArrayList<>();
    private ArrayList<Task> mFailedTasksList = new ArrayList<>();
    private ArrayList<Task> mCompletedTasksList = new ArrayList<>();

    /**
     * Stays -1 until getData starts a request. It is then 0 while the request is pending and 1
     * (SUCCESS), 2, 3 or 4 once it ends, as set in the callback branches below.
     */
    int mDownloadStatus = -1;

    public TasksListPresenter(Context context, @NonNull TasksListContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public ArrayList<String> getAvailableFilterNames() {
        ArrayList<String> tasksListFilterNames = new ArrayList<>();
        // The array's order is kept in the returned list.
        String[] filterNames = mContext.getResources().getStringArray(R.array.filters_list_names);
        Collections.addAll(tasksListFilterNames, filterNames);

        return tasksListFilterNames;
    }

    @Override
    public ArrayList<Integer> getAvailableFilterValues() {
        int[] arr = mContext.getResources().getIntArray(R.array.filters_list_values);
        // Ints.asList gives a fixed-size view backed by arr; copying it into an ArrayList gives
        // the caller a list it can resize.
        List<Integer> filterValuesAsList = Ints.asList(arr);

        return new ArrayList<>(filterValuesAsList);
    }

    @Override
    public void getData(final int type) {
        // A type of -1 is rejected before any network call: the view gets an error string, and
        // mDownloadStatus and the lists are left untouched.
        if (type == -1) {
            Log.e(TAG, "getData: type == null");
            mView.onError(R.string.error_happened);
            return;
        }

        mDownloadStatus = 0;
        mView.onLoadingStarted(type);

        TasksApiInterface tasksApiInterface = NetworkManager.getTasksApi(mContext);
        // If no "imei" preference is stored, the literal "-" is sent as the key.
        String userApiHashKey = mPreferences.getString("imei", "-");

        Call<TasksListResult> call = tasksApiInterface.getTasksList(userApiHashKey);
        // enqueue returns at once, so getData ends with mDownloadStatus still 0; the lists and the
        // final status are set only when one of the callbacks below runs.
        call.enqueue(new Callback<TasksListResult>() {
            @Override
            public void onResponse(Call<TasksListResult> call, Response<TasksListResult> response) {
                if (response.isSuccessful()) {
                    TasksListResult result = response.body();
                    // A reply counts only if its body parsed, its status is 1 and it has data;
                    // anything else falls to the branch below that reports 4, the same code used
                    // for an empty result.
                    if (result != null && result.getStatus() == 1 && result.getData() != null) {
                        // Fresh lists are filled and then swapped in, so lists handed out earlier
                        // are never modified.
                        ArrayList<Task> openTasksList = new ArrayList<>();
                        ArrayList<Task> inProgressTasksList = new ArrayList<>();
                        ArrayList<Task> failedTasksList = new ArrayList<>();
                        ArrayList<Task> completedTasksList = new ArrayList<>();

                        // Divide the received tasks into their corresponding lists
                        for (Task task : result.getData()) {
                            if (!task.getStatus().equals("-")) {
                                // Only "1", "2", "3" and "9" are kept; "-" and any other value are
                                // dropped. For example, statuses "1", "9", "5" give one open task,
                                // one completed task, and the third is ignored.
                                switch (task.getStatus()) {
                                    case "1":
                                        openTasksList.add(task);
                                        break;
                                    case "2":
                                        inProgressTasksList.add(task);
                                        break;
                                    case "3":
                                        failedTasksList.add(task);
                                        break;
                                    case "9":
                                        completedTasksList.add(task);
                                        break;
                                }
                            }
                        }

                        setOpenTasksList(openTasksList);
                        setInProgressTasksList(inProgressTasksList);
                        setFailedTasksList(failedTasksList);
                        setCompletedTasksList(completedTasksList);
                        // showLists runs before the outcome is reported, even when all four lists
                        // are empty.
                        mView.showLists();

                        // Code 4 is reported only when every list is empty, including when every
                        // task had an unlisted status; otherwise the result is SUCCESS.
                        if (getOpenTasksList().size() <= 0 && getInProgressTasksList().size() <= 0
                                && getFailedTasksList().size() <= 0
                                && getCompletedTasksList().size() <= 0) {
                            mDownloadStatus = 4;
                            mView.onLoadingFinished(4, type);
                        } else {
                            mDownloadStatus = NetworkManager.SUCCESS;
                            mView.onLoadingFinished(NetworkManager.SUCCESS, type);
                        }
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        mDownloadStatus = 4;
                        mView.onLoadingFinished(4, type);
                    }
                } else {
                    // A non-2xx HTTP reply reports 2 and leaves the previous lists in place.
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    mDownloadStatus = 2;
                    mView.onLoadingFinished(2, type);
                }
            }

            @Override
            public void onFailure(Call<TasksListResult> call, Throwable t) {
                // A request that failed without any HTTP reply reports 3; the lists are unchanged.
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mDownloadStatus = 3;
                mView.onLoadingFinished(3, type);
            }
        });
    }

    // region Getters & Setters
    @Override
    public void setOpenTasksList(ArrayList<Task> openTasksList) {
        // The caller's list is stored as is, not copied, so later changes to it show through the
        // getter.
        mOpenTasksList = openTasksList;
    }

    @Override
    public ArrayList<Task> getOpenTasksList() {
        return mOpenTasksList;
    }

    @Override
    public void setInProgressTasksList(ArrayList<Task> inProgressTasksList) {
        mInProgressTasksList = inProgressTasksList;
    }

    @Override
    public ArrayList<Task> getInProgressTasksList() {
        return mInProgressTasksList;
    }

    @Override
    public void setFailedTasksList(ArrayList<Task> failedTasksList) {
        mFailedTasksList = failedTasksList;
    }

    @Override
    public ArrayList<Task> getFailedTasksList() {
        return mFailedTasksList;
    }

    @Override
    public void setCompletedTasksList(ArrayList<Task> completedTasksList) {
        mCompletedTasksList = completedTasksList;
    }

    @Override
    public ArrayList<Task> getCompletedTasksList() {
        return mCompletedTasksList;
    }

    @Override
    public int getDownloadStatus() {
        return mDownloadStatus;
    }
    // endregion
}
