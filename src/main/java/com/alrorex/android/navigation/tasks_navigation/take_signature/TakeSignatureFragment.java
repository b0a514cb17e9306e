/*
 * Shows a drawing pad for a signature and submits it for one task through
 * TakeSignatureContract.Presenter. The task arrives as a JSON string in the fragment arguments,
 * and onCreate decodes it with Gson and hands it to the presenter. The presenter must be set
 * through setPresenter before onCreate, because onCreate and onResume call it straight away. On
 * submit, the fragment reads the task back from the presenter, encodes the drawn image and asks
 * the presenter to update the status. The presenter then calls back onLoadingStarted,
 * onLoadingFinished and either onTaskSubmitted or onError.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

/**
 * Fragment which lets the user draw a signature and submit it for a task.
 */
public class TakeSignatureFragment extends BaseFragment implements TakeSignatureContract.View, View.OnClickListener {

    private static final String TAG = TakeSignatureFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the task JSON and onCreate reads it back.
     */
    private static final String ARGUMENT_DETAILS = "argument_details";

    /**
     * Set by setPresenter, which the presenter's constructor calls; it must be non-null before
     * onCreate runs.
     */
    private TakeSignatureContract.Presenter mPresenter;

    private LinearLayout llSignature;
    /**
     * Built in code rather than inflated, and then added to llSignature in onCreateView.
     */
    private CustomSignatureView csvSignature;
    private Button bClear;
    private Button bSubmit;

    public TakeSignatureFragment() {
    }

    /**
     * @param detailsString contains {@link com.alrorex.android.navigation.tasks_navigation.model.Task} object
     * @return returns new {@link TakeSignatureFragment }
     */
    public static TakeSignatureFragment newInstance(String detailsString) {
        // detailsString is expected to be JSON that Gson can map onto Task, because onCreate
        // decodes it without any other check.
        TakeSignatureFragment fragment = new TakeSignatureFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_DETAILS, detailsString);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(@NonNull TakeSignatureContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 serves as the "no message" id. Before onCreateView, getView() is null, so an error
        // raised from onCreate is only logged and no Snackbar is shown.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // "-" is treated as an empty message, the same marker used across these screens for a
        // missing value.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorMessage == null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_DETAILS)) {
            // The decoded Task is kept only by the presenter; onSubmitClicked reads it back from
            // there.
            Task task = new Gson().fromJson(getArguments().getString(ARGUMENT_DETAILS), Task.class);
            mPresenter.setTask(task);
        } else {
            Log.e(TAG, "onCreate: getArguments() == null || ARGUMENT_DETAILS need to be passed as argument");
            onError(R.string.error_happened);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_take_signature, container, false);

        llSignature = root.findViewById(R.id.linearLayout_signature);
        // A null AttributeSet is passed because the view has no XML attributes. MATCH_PARENT in
        // both directions makes it fill the signature container.
        csvSignature = new CustomSignatureView(getContext(), null);
        llSignature.addView(csvSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        bClear = root.findViewById(R.id.button_clear);
        bClear.setOnClickListener(this);
        bSubmit = root.findViewById(R.id.button_submit);
        bSubmit.setOnClickListener(this);

        return root;
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void onClearClicked() {
        csvSignature.clear();
    }

    @Override
    public void onSubmitClicked() {
        Task task = mPresenter.getTask();
        // The view is passed to its own encoder. The check below treats a result of "-" as no
        // usable image.
        String signature = csvSignature.getBase64EncodedImage(csvSignature);

        if (signature.equals("-") || task == null) {
            Log.e(TAG, "onClick: signature == null || task == null");
            onError(R.string.error_happened);
        } else {
            // Sends status "9", one of the statuses for which the details screen hides its action
            // buttons.
            mPresenter.updateStatus(task.getId(), "9", signature);
        }
    }

    @Override
    public void onTaskSubmitted() {
        // The cast requires the host activity to be a NavigationActivity. It is null only when the
        // fragment is detached.
        NavigationActivity activity = (NavigationActivity) getActivity();

        if (activity != null) {
            activity.onTaskSubmitted();
        } else {
            Log.e(TAG, "onTaskSubmitted: activity == null");
            onError(R.string.error_happened);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids other than the two buttons fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.button_clear:
                onClearClicked();
                break;
            case R.id.button_submit:
                onSubmitClicked();
                break;
        }
    }
}
