/*
 * Shows one of three child screens in a single container: the task list, the task details or the
 * signature capture. mCurrentScreen records which one is on top. Each screen is added with a
 * back-stack name built from the container id and that code, and onBackPressed uses the code to
 * pop the matching entry and tell NavigationActivity which screen is now active. Child fragments
 * and their presenters are created lazily and reused until back navigation clears them. The
 * selected task is kept in mItem for the signature screen and for the return to details.
 * setPresenter must run before onCreate, because onCreate and onResume call the presenter.
 */
package com.alrorex.android.navigation.tasks_navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseActivity;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.navigation.tasks_navigation.take_signature.TakeSignatureFragment;
import com.alrorex.android.navigation.tasks_navigation.take_signature.TakeSignaturePresenter;
import com.alrorex.android.navigation.tasks_navigation.task_details.TaskDetailsFragment;
import com.alrorex.android.navigation.tasks_navigation.task_details.TaskDetailsPresenter;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListFragment;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListPresenter;

/**
 * Main Fragment containing all other Tasks fragments.
 */

public class TasksNavigationFragment extends BaseFragment implements TasksNavigationContract.View {

    private static final String TAG = TasksNavigationFragment.class.getSimpleName();

    /**
     * Null until setPresenter runs; onCreate would throw if it were still null.
     */
    private TasksNavigationContract.Presenter mPresenter;

    private View flContainer;

    // 10 = tasks list, 11 = task details, 12 = take signature, -1 = none
    private int mCurrentScreen = -1;

    /**
     * The list fragment and its presenter are built once and reused each time the list is shown;
     * each presenter is given its fragment as its view.
     */
    private TasksListFragment mTasksListFragment;
    private TasksListPresenter mTasksListPresenter;

    /**
     * The details fragment receives its task as JSON only when it is created. onBackPressed sets
     * it to null so the next selection builds a new one for the new task. The null check in
     * showTaskDetailsFragment uses OR, so a presenter left behind does not block the rebuild.
     */
    private TaskDetailsFragment mTaskDetailsFragment;
    private TaskDetailsPresenter mTasksDetailsPresenter;

    private TakeSignatureFragment mTaskTakeSignatureFragment;
    private TakeSignaturePresenter mTakeSignaturePresenter;

    /**
     * The last task passed to onTaskSelected. It is needed to build the signature screen and to
     * reopen details when leaving it.
     */
    private Task mItem = null;


    public static TasksNavigationFragment newInstance() {
        return new TasksNavigationFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(@NonNull TasksNavigationContract.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException for a null presenter.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 means "no message", and nothing is shown once the view is detached.
        if (getView() == null ||
                errorResourceId == -1) {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorResourceId == null");
            return;
        }
        Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String errorMessage) {
        if (getView() == null ||
                errorMessage == null || errorMessage.equals("-")) {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorMessage == null");
            return;
        }
        Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_navigation, container, false);

        flContainer = root.findViewById(R.id.frameLayout_container);

        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The list is always the first screen shown once the view exists.
            showTasksListFragment();
        } else {
            Log.e(TAG, "onViewCreated: getActivity() == null");
            onError(R.string.error_happened);
        }
    }

    private void showTasksListFragment() {
        if (getActivity() != null) {
            // The code is set before the transaction because the back-stack name below is built
            // from it.
            mCurrentScreen = 10;

            if (mTasksListFragment == null || mTasksListPresenter == null) {
                mTasksListFragment = TasksListFragment.newInstance();
                mTasksListPresenter = new TasksListPresenter(getContext(),
                        mTasksListFragment);
            }

            // The same name is used for the fragment tag and the back-stack entry, so
            // onBackPressed can pop back to exactly this entry. The host activity must be a
            // BaseActivity for these casts to work.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_container, mTasksListFragment,
                            ((BaseActivity) getActivity())
                                    .makeFragmentName(R.id.frameLayout_container, mCurrentScreen))
                    .addToBackStack(((BaseActivity) getActivity())
                            .makeFragmentName(R.id.frameLayout_container, mCurrentScreen)).commit();
        } else {
            Log.e(TAG, "showTasksListFragment: getActivity() == null");
            return;
        }
    }

    private void showTaskDetailsFragment(Task item) {
        if (getActivity() == null || item == null) {
            Log.e(TAG, "showTaskDetailsFragment: getActivity() == null || item == null");
            return;
        }

        mCurrentScreen = 11;

        // Rebuilt only on first use or after back navigation has cleared the fragment.
        if (mTaskDetailsFragment == null || mTasksDetailsPresenter == null) {
            mTaskDetailsFragment = TaskDetailsFragment.
                    newInstance(new Gson().toJson(item));
            mTasksDetailsPresenter = new TaskDetailsPresenter(getContext(),
                    mTaskDetailsFragment);
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_container, mTaskDetailsFragment,
                        ((BaseActivity) getActivity())
                                .makeFragmentName(R.id.frameLayout_container, mCurrentScreen))
                .addToBackStack(((BaseActivity) getActivity())
                        .makeFragmentName(R.id.frameLayout_container, mCurrentScreen)).commit();
    }

    private void showTakeSignatureFragment() {
        if (getActivity() == null || mItem == null) {
            Log.e(TAG, "showTakeSignatureFragment: getActivity() == null || item == null");
            return;
        }

        mCurrentScreen = 12;

        // Built with the task saved in mItem, and rebuilt after back navigation clears the
        // fragment.
        if (mTaskTakeSignatureFragment == null || mTakeSignaturePresenter == null) {
            mTaskTakeSignatureFragment = TakeSignatureFragment.
                    newInstance(new Gson().toJson(mItem));
            mTakeSignaturePresenter = new TakeSignaturePresenter(getContext(),
                    mTaskTakeSignatureFragment);
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_container, mTaskTakeSignatureFragment,
                        ((BaseActivity) getActivity())
                                .makeFragmentName(R.id.frameLayout_container, mCurrentScreen))
                .addToBackStack(((BaseActivity) getActivity())
                        .makeFragmentName(R.id.frameLayout_container, mCurrentScreen)).commit();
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
    public void onTaskSelected(Task item) {
        if (getActivity() == null || item == null) {
            Log.e(TAG, "onTaskSelected: getActivity() == null || item == null");
            onError(R.string.error_happened);
            return;
        }

        this.mItem = item;

        showTaskDetailsFragment(item);
    }

    @Override
    public void onBackPressed() {
        if (getActivity() == null ||
                mCurrentScreen == -1) {
            Log.e(TAG, "onBackPressed: getActivity() == null || mCurrentScreen == null");
            return;
        }

        switch (mCurrentScreen) {
            case 10:
                ((NavigationActivity) getActivity()).closeApp();
                mCurrentScreen = -1;
                break;
            case 11:
                // POP_BACK_STACK_INCLUSIVE removes the entry named for screen 11 and anything
                // above it, so the list entry (screen 10) is left on top.
                getChildFragmentManager()
                        .popBackStack(((BaseActivity) getActivity())
                                .makeFragmentName(R.id.frameLayout_container, mCurrentScreen), getChildFragmentManager().POP_BACK_STACK_INCLUSIVE);
                mCurrentScreen = 10;
                mTaskDetailsFragment = null;
                ((NavigationActivity) getActivity()).onTasksListSelected();
                break;
            case 12:
                getChildFragmentManager()
                        .popBackStack(((BaseActivity) getActivity())
                                .makeFragmentName(R.id.frameLayout_container, mCurrentScreen), getChildFragmentManager().POP_BACK_STACK_INCLUSIVE);
                // Back from the signature screen returns to details and hands mItem to the
                // activity. If mItem is null, the code stays at 11 even though the error path
                // returns early.
                mCurrentScreen = 11;
                mTaskTakeSignatureFragment = null;
                if (mItem != null) {
                    ((NavigationActivity) getActivity()).onTaskSelected(mItem);
                } else {
                    Log.e(TAG, "onBackPressed: mItem == null");
                    onError(R.string.error_happened);
                    return;
                }
                break;
        }
    }

    @Override
    public void onFilterClicked() {
        // The filter action is handled only by the list fragment; it is ignored if the list has
        // never been created.
        if (mTasksListFragment != null) {
            mTasksListFragment.onFilterClicked();
        } else {
            Log.e(TAG, "onFilterClicked: mTasksListFragment == null");
        }
    }

    @Override
    public void onTaskCompleted() {
        showTakeSignatureFragment();
    }

    @Override
    public void onTaskSubmitted() {
        // This expects the signature screen on top. The first call pops it and moves to 11, the
        // second pops details and moves to 10, and then the list reloads.
        if (mTasksListFragment != null) {
            onBackPressed();
            onBackPressed();
            mTasksListFragment.onRefresh();
        } else {
            Log.e(TAG, "onFilterClicked: mTasksListFragment == null");
        }
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }
}
