/*
 * Presenter for one task's details screen. It holds the task given to setTask and, on
 * updateStatus, sends the new status code with the task id and the stored "imei" preference
 * through the tasks API. The asynchronous response then drives the view's loading, error and state
 * callbacks. The constructor registers the presenter with the view, so the view must exist first.
 * setTask must run before updateStatus, because the request reads the task's id and an accepted
 * reply writes the new status back into that same task.
 */
package com.alrorex.android.navigation.tasks_navigation.task_details;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.navigation.tasks_navigation.model.BasicResult;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.network.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskDetailsPresenter implements TaskDetailsContract.Presenter {
    private static final String TAG = TaskDetailsPresenter.class.getSimpleName();

    private final Context mContext;
    private final TaskDetailsContract.View mView;
    private final SharedPreferences mPreferences;
    private Task mTask;

    public TaskDetailsPresenter(Context context, @NonNull TaskDetailsContract.View view){
        mContext = context;
        // The view is required, so a null view fails at construction instead of later inside a
        // network callback.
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
    public void setTask(Task task) {
        mTask = task;
    }

    @Override
    public Task getTask() {
        return mTask;
    }

    @Override
    public void updateStatus(final String status) {
        // A "-" status is treated as missing and only reports an error, without starting the
        // loading indicator. The status itself must not be null, since equals is called on it.
        if(!status.equals("-")){
            mView.onLoadingStarted();
            // The device identifier comes from the "imei" preference and falls back to an empty
            // string when none is stored.
            Call<BasicResult> call = NetworkManager.getTasksApi(mContext)
                    .updateTaskStatus(
                            getTask().getId(),
                            mPreferences.getString("imei", ""),
                            status
                    );
            call.enqueue(new Callback<BasicResult>() {
                @Override
                public void onResponse(Call<BasicResult> call, Response<BasicResult> response) {
                    if(response.isSuccessful()){
                        BasicResult result = response.body();
                        // Only a body whose status field is 1 counts as accepted, and only then is
                        // the local task changed, so a rejected update leaves mTask as it was.
                        if(result != null && result.getStatus() == 1){
                            mTask.setStatus(status);
                            // "9" needs no further view change, "2" refreshes the bottom buttons,
                            // and "1" or "3" calls onTaskFailed. Any other code only updates the
                            // task.
                            switch (status){
                                case "9":{
                                    //completed
                                    break;
                                }
                                case "2":{
                                    //in progress
                                    mView.handleBottomButtonsStates();
                                    break;
                                }
                                case "1":
                                case "3":{
                                    //open or failed
                                    mView.onTaskFailed();
                                }
                            }
                            // Loading is finished after the status-specific view call in every
                            // accepted case.
                            mView.onLoadingFinished();
                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            mView.onLoadingFinished();
                            mView.onError(R.string.error_happened);
                        }
                    } else {
                        Log.e(TAG, "onResponse: statusCode=" +
                                response.code() +
                                ", errorBody=" +
                                response.errorBody()
                        );
                        mView.onLoadingFinished();
                        mView.onError(R.string.error_happened);
                    }
                }

                @Override
                public void onFailure(Call<BasicResult> call, Throwable t) {
                    // onFailure means no HTTP response arrived at all, so the message points to
                    // the network instead of a server error.
                    Log.e(TAG, "onFailure: error=" + t.getMessage());
                    mView.onLoadingFinished();
                    mView.onError(R.string.check_network_connection);
                }
            });
        } else {
            Log.e(TAG, "updateStatus: status == null");
            mView.onError(R.string.error_happened);
        }
    }
}
