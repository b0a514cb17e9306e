/*
 * Contract between the signature screen and its presenter: the view reports loading, errors and
 * clicks on clear and submit, and the presenter holds the task and sends its status together with
 * a Base64 signature.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

public interface TakeSignatureContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        void onClearClicked();

        void onSubmitClicked();

        void onTaskSubmitted();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        void setTask(Task task);

        Task getTask();

        void updateStatus(String taskId, String status, String base64EncodedSignature);
    }
}
