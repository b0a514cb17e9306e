/*
 * Keeps the task being signed and sends its status and Base64 signature to the tasks API through
 * Retrofit. The constructor registers the presenter with its view, so building it is what wires
 * the fragment's mPresenter. The constructor also opens the default shared preferences, whose
 * "imei" value goes with every update. updateStatus checks for "-" markers, starts the loading
 * state and queues an asynchronous call. Each outcome of that call ends the loading state before
 * it reports either onTaskSubmitted or onError. onCreate and onResume do nothing.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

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

/**
 * Presenter class that implements {@link TakeSignatureContract.Presenter} interface methods.
 */
public class TakeSignaturePresenter implements TakeSignatureContract.Presenter {

    private final static String TAG = TakeSignaturePresenter.class.getSimpleName();

    private final Context mContext;
    private final TakeSignatureContract.View mView;
    private final SharedPreferences mPreferences;

    /**
     * Null until the fragment calls setTask from onCreate; getTask returns it unchanged.
     */
    private Task mTask;

    /**
     * Creates a new {@link TakeSignaturePresenter} object and sets the needed clients and views.
     *
     * @param context    any context form the view
     * @param view must be not null
     */
    public TakeSignaturePresenter(Context context, @NonNull TakeSignatureContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        // Registers this presenter before the constructor returns, so the view can call it from
        // its own lifecycle methods.
        mView.setPresenter(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void onCreate() {
        // Nothing to do
    }

    @Override
    public void onResume() {
        // Nothing to do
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
    public void updateStatus(String taskId, final String status, String base64EncodedSignature) {
        Log.d("photoStringBase", base64EncodedSignature);
        // Any one "-" value rejects the update before a request is made, and the view gets the
        // generic error.
        if (status.equals("-") || base64EncodedSignature.equals("-") || taskId.equals("-")) {
            Log.e(TAG, "updateStatus: status == null || base64EncodedSignature == null" + " || taskId == null");
            mView.onError(R.string.error_happened);
        } else {
            mView.onLoadingStarted();

            // If no "imei" is stored, the preference lookup defaults to an empty string and the
            // request is still sent.
            Call<BasicResult> call = NetworkManager.getTasksApi(mContext)
                    .updateTaskStatus(taskId, mPreferences.getString("imei", ""), status, base64EncodedSignature);
            // enqueue runs the call in the background and returns at once; the result arrives in
            // the callbacks below.
            call.enqueue(new Callback<BasicResult>() {
                @Override
                public void onResponse(Call<BasicResult> call, Response<BasicResult> response) {

                    if (response.isSuccessful()) {
                        BasicResult result = response.body();

                        // Success needs both an HTTP 2xx response and a body whose status is 1.
                        // For example, 200 with status 0 takes the error branch.
                        if (result != null && result.getStatus() == 1) {
                            // Loading ends before onTaskSubmitted, so the indicator is cleared
                            // before the host activity moves on.
                            mView.onLoadingFinished();
                            mView.onTaskSubmitted();
                        } else {
                            Log.d(TAG, "onResponse: result=null");

                            mView.onLoadingFinished();
                            mView.onError(R.string.error_happened);
                        }

                    } else {
                        // Non-2xx responses, such as 500, land here with the code and the error
                        // body logged.
                        Log.e(TAG, "onResponse: statusCode=" + response.code() +
                                ", errorBody=" + response.errorBody());

                        mView.onLoadingFinished();
                        mView.onError(R.string.error_happened);
                    }
                }

                @Override
                public void onFailure(Call<BasicResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getMessage());

                    mView.onLoadingFinished();
                    // onFailure covers calls that got no HTTP response at all, so it shows the
                    // network-connection message rather than the generic error.
                    mView.onError(R.string.check_network_connection);
                }
            });
        }
    }
}
