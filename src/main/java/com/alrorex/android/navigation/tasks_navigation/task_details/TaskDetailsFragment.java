/*
 * Shows a task's comment, time windows and addresses, and lets the user move it between statuses.
 * The task arrives as JSON in the arguments and is decoded in onCreate into the presenter.
 * onViewCreated then renders the details and sets up the bottom buttons from the task's status
 * string. The statuses "1" and "2" each give the two buttons a different meaning, and "3" and "9"
 * hide them. Button clicks lead to presenter.updateStatus, confirmation dialogs, going back, or
 * handing the task to NavigationActivity. The two location containers open turn-by-turn navigation
 * to the pick-up or delivery address. Across the screen, "-" marks a missing value, and addresses
 * also treat "0" as missing.
 */
package com.alrorex.android.navigation.tasks_navigation.task_details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.utils.DateTimeUtils;

import java.util.Date;

/**
 * Fragment which displays the details of a task and lets the user change its status.
 */
public class TaskDetailsFragment extends BaseFragment implements TaskDetailsContract.View, View.OnClickListener {

    private static final String TAG = TaskDetailsFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance and onCreate for the task JSON.
     */
    private static final String ARGUMENT_DETAILS = "argument_details";

    private TaskDetailsContract.Presenter mPresenter;

    /**
     * Clickable areas that start navigation to the pick-up and delivery addresses through onClick.
     */
    private ConstraintLayout detailsLocationContainerPick;
    private ConstraintLayout detailsLocationContainerDeliver;

    private TextView tvCommentContentText;
    private TextView tvPickUpTimeContentFromText;
    private TextView tvPickUpTimeContentToText;
    private TextView tvPickUpTimeContentTimeLeftText;
    private TextView tvDeliveryTimeContentFromText;
    private TextView tvDeliveryTimeContentToText;
    private TextView tvDeliveryTimeContentTimeLeft;
    private TextView tvPickUpLocationContentText;
    private TextView tvDeliveryLocationContentText;

    /**
     * Shown or hidden as a whole by handleBottomButtonsStates.
     */
    private View clBottomButtonsContainer;
    /**
     * The labels of these two buttons are swapped per status: decline or accept for "1", fail or
     * complete for "2".
     */
    private Button bFailure;
    private Button bSuccess;

    public TaskDetailsFragment() {
    }

    /**
     * @param detailsString contains {@link Task} object
     * @return returns new {@link TaskDetailsFragment}
     */
    public static TaskDetailsFragment newInstance(String detailsString) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();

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
    public void setPresenter(@NonNull TaskDetailsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 is also the "no label chosen" value in handleBottomButtonsStates. An error raised
        // during onCreate has no view yet and is only logged.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||                 errorMessage == null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is notified before the arguments are read, so its onCreate cannot see the
        // task yet.
        mPresenter.onCreate();

        if (getArguments() != null && getArguments().containsKey(ARGUMENT_DETAILS)) {
            // The Task decoded here is the only source of data for showTaskDetails,
            // handleBottomButtonsStates and onClick.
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
        View root = inflater.inflate(R.layout.fragment_task_details, container, false);

        detailsLocationContainerPick = root
                .findViewById(R.id.constraintLayout_details_location_container_pick);
        detailsLocationContainerDeliver = root
                .findViewById(R.id.constraintLayout_details_delivery_location_container_deliver);

        detailsLocationContainerPick.setOnClickListener(this);
        detailsLocationContainerDeliver.setOnClickListener(this);

        tvCommentContentText = root.findViewById(R.id.textView_device_identifier_status);
        tvPickUpTimeContentFromText = root
                .findViewById(R.id.textView_details_pick_up_time_content_from_text);
        tvPickUpTimeContentToText = root
                .findViewById(R.id.textView_details_pick_up_time_to_content_to_text);
        tvPickUpTimeContentTimeLeftText = root
                .findViewById(R.id.textView_details_pick_up_time_to_content_time_left_text);
        tvDeliveryTimeContentFromText = root
                .findViewById(R.id.textView_details_delivery_time_content_from_text);
        tvDeliveryTimeContentToText = root
                .findViewById(R.id.textView_details_delivery_time_content_to_text);
        tvDeliveryTimeContentTimeLeft = root
                .findViewById(R.id.textView_details_delivery_time_to_content_time_left_text);
        tvPickUpLocationContentText = root
                .findViewById(R.id.textView_details_pick_up_location_content_text);
        tvDeliveryLocationContentText = root
                .findViewById(R.id.textView_details_delivery_location_content_text);

        clBottomButtonsContainer = root.findViewById(R.id.constraintLayout_details_bottom_buttons_container);
        bFailure = root.findViewById(R.id.button_failure);
        bFailure.setOnClickListener(this);

        bSuccess = root.findViewById(R.id.button_success);
        bSuccess.setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both calls read the task set in onCreate, which runs before onViewCreated. They also
        // need the views found in onCreateView.
        showTaskDetails();
        handleBottomButtonsStates();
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
    public void showTaskDetails() {
        Task task = mPresenter.getTask();

        if (task != null) {

            // Each field follows the same pattern: a "-" value shows "-" and logs, and any other
            // value is formatted into its placeholder string.
            if (!task.getComment().equals("-")) {
                tvCommentContentText.setText(task.getComment());
            } else {
                tvCommentContentText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getComment() == null");
            }

            // A date stays null when its field is "-" or when createDate returns null. Either case
            // shows "-" for the remaining time.
            Date dateFrom = null;
            Date dateTo = null;

            if (!task.getPickupTimeFrom().equals("-")) {
                tvPickUpTimeContentFromText.setText(getString(R.string.from_placeholder, task.getPickupTimeFrom()));
                dateFrom = DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, task.getPickupTimeFrom());
            } else {
                tvPickUpTimeContentFromText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getPickupTimeFrom() == null");
            }

            if (!task.getPickupTimeTo().equals("-")) {
                tvPickUpTimeContentToText.setText(getString(R.string.to_placeholder, task.getPickupTimeTo()));
                dateTo = DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, task.getPickupTimeTo());
            } else {
                tvPickUpTimeContentToText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getPickupTimeTo() == null");
            }

            if (dateFrom != null && dateTo != null) {
                // The difference is taken from the window's start to its end, not from the current
                // time.
                String difference = DateTimeUtils.getDifference(getContext(), dateFrom, dateTo);
                tvPickUpTimeContentTimeLeftText.setText(getString(R.string.time_left_placeholder, difference));
            } else {
                tvPickUpTimeContentTimeLeftText.setText("-");
                Log.e(TAG, "showTaskDetails: dateFrom == null || dateTo == null");
            }

            // Reset so the pick-up dates cannot pair with delivery dates. Without it, a delivery
            // "from" of "-" would leave the pick-up start paired with the delivery end.
            dateFrom = null;
            dateTo = null;

            if (!task.getDeliveryTimeFrom().equals("-")) {
                tvDeliveryTimeContentFromText
                        .setText(getString(R.string.from_placeholder, task.getDeliveryTimeFrom()));
                dateFrom = DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, task.getDeliveryTimeFrom());
            } else {
                tvDeliveryTimeContentFromText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getDeliveryTimeFrom() == null");
            }

            if (!task.getDeliveryTimeTo().equals("-")) {
                tvDeliveryTimeContentToText.setText(getString(R.string.to_placeholder, task.getDeliveryTimeTo()));
                dateTo = DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, task.getDeliveryTimeTo());
            } else {
                tvDeliveryTimeContentToText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getDeliveryTimeTo() == null");
            }

            if (dateFrom != null && dateTo != null) {
                String difference = DateTimeUtils.getDifference(getContext(), dateFrom, dateTo);
                tvDeliveryTimeContentTimeLeft.setText(getString(R.string.time_left_placeholder, difference));
            } else {
                tvDeliveryTimeContentTimeLeft.setText("-");
                Log.e(TAG, "showTaskDetails: dateFrom == null || dateTo == null");
            }

            // An address of "0" is treated like "-" and shown as "-".
            if (!task.getPickupAddress().equals("-") && !task.getPickupAddress().equals("0")) {
                tvPickUpLocationContentText
                        .setText(getString(R.string.pick_up_from_placeholder, task.getPickupAddress()));
            } else {
                tvPickUpLocationContentText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getPickupAddress() == null");
            }

            if (!task.getDeliveryAddress().equals("-") && !task.getDeliveryAddress().equals("0")) {
                tvDeliveryLocationContentText
                        .setText(getString(R.string.deliver_to_placeholder, task.getDeliveryAddress()));
            } else {
                tvDeliveryLocationContentText.setText("-");
                Log.e(TAG, "showTaskDetails: task.getDeliveryAddress() == null");
            }
        } else {
            Log.e(TAG, "showTaskDetails: task == null");
            onError(R.string.error_happened);
        }
    }

    @Override
    public void handleBottomButtonsStates() {
        Task task = mPresenter.getTask();

        // Defaults give a hidden container and -1 labels, meaning the current button text is left
        // as it is.
        boolean showContainer = false;
        int failureTextResourceId = -1;
        int successTextResourceId = -1;

        if (task == null || task.getStatus().equals("-")) {
            Log.e(TAG, "handleBottomButtonsStates: task == null || task.getStatus() == null");
            onError(R.string.error_happened);
        } else {
            // "1" shows decline/accept and "2" shows fail/complete. "3", "9" and any status not
            // listed keep showContainer false, so the buttons are hidden.
            switch (task.getStatus()) {
                case "1":
                    showContainer = true;
                    failureTextResourceId = R.string.decline;
                    successTextResourceId = R.string.accept;
                    break;
                case "2":
                    showContainer = true;
                    failureTextResourceId = R.string.fail;
                    successTextResourceId = R.string.complete;
                    break;
                case "3":
                case "9":
                    showContainer = false;
                    break;
            }

            clBottomButtonsContainer.setVisibility(showContainer ? View.VISIBLE : View.GONE);

            // Labels change only when a case picked a resource, so hidden buttons keep their old
            // text.
            if (failureTextResourceId != -1) {
                bFailure.setText(failureTextResourceId);
            }

            if (successTextResourceId != -1) {
                bSuccess.setText(successTextResourceId);
            }
        }
    }

    @Override
    public void onTaskDeclined() {
        // Going back closes this screen; no status request is made here.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            Log.e(TAG, "onTaskDeclined: getActivity() == null");
        }
    }

    @Override
    public void onTaskAccepted() {
        // Re-reads the presenter's task and reconfigures the buttons, so the labels follow
        // whatever status that task holds now.
        handleBottomButtonsStates();
    }

    @Override
    public void onTaskFailed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            Log.e(TAG, "onTaskFailed: getActivity() == null");
        }
    }

    @Override
    public void onTaskCompletedClicked(Task task) {
        // The host activity must be a NavigationActivity for the cast to succeed.
        if (getActivity() != null) {
            ((NavigationActivity) getActivity()).onTaskCompleted(task);
        } else {
            Log.e(TAG, "onTaskCompleted: getActivity() == null");
        }
    }

    @Override
    public void onClick(View v) {
        // The status of the presenter's task decides what every click below does.
        String status = mPresenter.getTask().getStatus();

        // Clicks are ignored when the status is "-" or the fragment has no context, because the
        // dialogs need a context.
        if (status.equals("-") || getContext() == null) {
            Log.e(TAG, "onClick: status == null || getContext() == null");
        } else {

            switch (v.getId()) {
                case R.id.button_failure:
                    // With status "1", the failure button calls onTaskDeclined directly, which
                    // only goes back.
                    if (status.equals("1")) {
                        onTaskDeclined();
                    } else if (status.equals("2")) {
                        // With status "2", a dialog asks for confirmation. Positive sends "3",
                        // negative sends "1", and neutral closes it without a request. Other
                        // statuses do nothing.
                        new MaterialDialog.Builder(getContext())
                                .cancelable(true)
                                .titleColorRes(R.color.primary)
                                .contentColorRes(R.color.material_grey600)
                                .itemsColorRes(R.color.material_grey800)
                                .title(R.string.attention)
                                .content(R.string.task_details_confirmation_text)
                                .positiveText(R.string.fail)
                                .neutralText(android.R.string.cancel)
                                .negativeText(R.string.reopen)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        mPresenter.updateStatus("3");
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        mPresenter.updateStatus("1");
                                    }
                                })
                                .show();
                    }
                    break;
                case R.id.button_success:
                    if (status.equals("1")) {
                        // Accepting moves the task straight to status 2 and offers directions to the pick-up address
                        status = "2";
                        // The update to "2" is sent before the dialog, so it goes out whether or
                        // not the user asks for directions.
                        mPresenter.updateStatus(status);
                        // The directions dialog appears only for a pick-up address that is not
                        // null, "-" or "0".
                        if (mPresenter.getTask().getPickupAddress() != null
                                && !mPresenter.getTask().getPickupAddress().equals("-")
                                && !mPresenter.getTask().getPickupAddress().equals("0")) {
                            new MaterialDialog.Builder(getContext())
                                    .cancelable(true)
                                    .titleColorRes(R.color.primary)
                                    .contentColorRes(R.color.material_grey600)
                                    .itemsColorRes(R.color.material_grey800)
                                    .title(R.string.get_directions)
                                    .content(R.string.open_google_maps_permission)
                                    .positiveText(R.string.status_open)
                                    .neutralText(android.R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The dialog is closed before the navigation app is
                                            // launched.
                                            dialog.dismiss();

                                            // Spaces become "+" and other reserved characters are
                                            // encoded. For example, "Main St 5" becomes
                                            // "google.navigation:q=Main+St+5".
                                            String rawPickUpAddress = mPresenter.getTask().getPickupAddress().replaceAll(" ", "+");

                                            // "+" is passed as an allowed character so the spaces
                                            // replaced above stay as "+". For example, "Oak Rd,
                                            // 12" becomes "Oak+Rd,+12" and then "Oak+Rd%2C+12".
                                            String address = "google.navigation:q=" + Uri.encode(rawPickUpAddress, "+");
                                            Uri gmmIntentUri = Uri.parse(address);

                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                            // setPackage limits the intent to that maps app. If
                                            // the app is not installed, startActivity throws
                                            // ActivityNotFoundException.
                                            mapIntent.setPackage("com.google.android.apps.maps");
                                            startActivity(mapIntent);
                                        }
                                    })
                                    .show();
                        }
                    } else if (status.equals("2")) {
                        // With status "2", the success button hands the whole task to the host
                        // activity, which handles completion.
                        onTaskCompletedClicked(mPresenter.getTask());
                    }
                    break;
                case R.id.constraintLayout_details_delivery_location_container_deliver:
                    // A null, "-" or "0" delivery address makes the tap do nothing. Otherwise it
                    // is encoded the same way as the pick-up address, so "12 Oak Rd" gives
                    // "google.navigation:q=12+Oak+Rd".
                    if (mPresenter.getTask().getDeliveryAddress() != null
                            && !mPresenter.getTask().getDeliveryAddress().equals("-")
                            && !mPresenter.getTask().getDeliveryAddress().equals("0")) {
                        String rawDeliverAddress =
                                mPresenter.getTask().getDeliveryAddress().replaceAll(" ", "+");

                        String addressDeliver = "google.navigation:q=" + Uri.encode(rawDeliverAddress, "+");
                        Uri gmmIntentUriDeliver = Uri.parse(addressDeliver);

                        Intent mapIntentDeliver = new Intent(Intent.ACTION_VIEW, gmmIntentUriDeliver);
                        mapIntentDeliver.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntentDeliver);
                    }
                    break;
                // Opens navigation to the pick-up address at once, without the confirmation dialog
                // used when accepting a task.
                case R.id.constraintLayout_details_location_container_pick:
                    if (mPresenter.getTask().getPickupAddress() != null
                            && !mPresenter.getTask().getPickupAddress().equals("-")
                            && !mPresenter.getTask().getPickupAddress().equals("0")) {
                        String rawPickUpAddress = mPresenter.getTask().getPickupAddress().replaceAll(" ", "+");

                        String address = "google.navigation:q=" + Uri.encode(rawPickUpAddress, "+");
                        Uri gmmIntentUri = Uri.parse(address);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                    break;
            }
        }
    }
}
