/*
 * Screen that shows the tasks in four sections: open, in progress, failed and completed. Each
 * section has its own TasksListAdapter and RecyclerView inside a container layout. The presenter
 * owns the data and the download status. The fragment asks it to load in onStart or on
 * pull-to-refresh, and it implements the contract's view methods onLoadingStarted,
 * onLoadingFinished, showLists and filterLists. Which sections are visible depends on four show
 * flags, set from a filter dialog, and on whether each presenter list has tasks. The presenter
 * must be set before onCreate, and the host activity must implement ITasksListClickListener, which
 * every adapter gets as its row-click listener.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.network.NetworkManager;

import java.util.ArrayList;

public class TasksListFragment extends BaseFragment
        implements TasksListContract.View, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = TasksListFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach. It is passed to each adapter, so row taps reach the
     * activity.
     */
    private ITasksListClickListener mCallback;
    /**
     * onCreate, onStart and onResume use this without a null check, so setPresenter must have run
     * before the fragment is created.
     */
    private TasksListContract.Presenter mPresenter;

    private SwipeRefreshLayout srlContainer;
    private View nsvContainer;
    private ProgressBar pbLoading;
    private TextView tvNoData;
    private TextView tvFailedToDownloadData;

    private View llOpenContainer;
    private View llInProgressContainer;
    private View llFailedContainer;
    private View llCompletedContainer;

    private RecyclerView rvOpenList;
    private RecyclerView rvInProgressList;
    private RecyclerView rvFailedList;
    private RecyclerView rvCompletedList;

    private TasksListAdapter mOpenAdapter;
    private TasksListAdapter mInProgressAdapter;
    private TasksListAdapter mFailedAdapter;
    private TasksListAdapter mCompletedAdapter;

    /**
     * Filter flags, all true at first so every non-empty section is shown. onFilterSelected sets
     * them, and showLists and filterLists read them.
     */
    private boolean mShowOpenTasks = true;
    private boolean mShowInProgressTasks = true;
    private boolean mShowFailedTasks = true;
    private boolean mShowCompletedTasks = true;

    public TasksListFragment() {
        // Required empty public constructor
    }

    public static TasksListFragment newInstance() {
        return new TasksListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here at attach time with a
            // readable message, not later on a tap.
            mCallback = (ITasksListClickListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITasksListClickListener");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(@NonNull TasksListContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 stands for "no message". The Snackbar also needs the root view, which is null before
        // onCreateView and after the view is destroyed.
        if(getView() != null &&
                errorResourceId != -1){
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A null or "-" message is dropped, leaving only a log line.
        if(getView() != null &&
                errorMessage != null &&
                !errorMessage.equals("-")){
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorMessage == null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_list, container, false);

        srlContainer =
                root.findViewById(R.id.swipeRefreshLayout_container);
        nsvContainer = root.findViewById(R.id.nestedScrollView);
        pbLoading = root.findViewById(R.id.progressBar);
        tvNoData = root.findViewById(R.id.textView_no_data);
        tvFailedToDownloadData = root.findViewById(R.id.textView_failed_to_download_data);

        llOpenContainer = root.findViewById(R.id.linearLayout_open_container);
        llInProgressContainer = root.findViewById(R.id.linearLayout_in_progress_container);
        llFailedContainer = root.findViewById(R.id.linearLayout_failed_container);
        llCompletedContainer = root.findViewById(R.id.linearLayout_completed_container);

        rvOpenList = root.findViewById(R.id.recyclerView_open);
        rvInProgressList = root.findViewById(R.id.recyclerView_in_progress);
        rvFailedList = root.findViewById(R.id.recyclerView_failed);
        rvCompletedList = root.findViewById(R.id.recyclerView_completed);

        // Both setups use the fields found above, so they must run after the lookups.
        setupLoadingIndicators();
        setupRecyclerViews();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the presenter already holds a successful download, no new request is made. The lists
        // it holds are rebound, and the success state is replayed as a type 1 load.
        if(mPresenter.getDownloadStatus() != NetworkManager.SUCCESS) {
            mPresenter.getData(1);
        } else {
            showLists();
            // showLists only sets the section containers. The success branch here runs
            // filterLists, which also makes the RecyclerViews visible and sets the no-data text.
            onLoadingFinished(NetworkManager.SUCCESS, 1);
        }
    }

    /**
     * Handles loading indicators types based on user device's SDK version
     */
    private void setupLoadingIndicators(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            //Changing visual state of the progress bar to correct the view of the pre android 5 phones
            pbLoading
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            ContextCompat.getColor(getContext(), R.color.primary),
                            PorterDuff.Mode.SRC_IN);
        }

        // Pull-to-refresh calls onRefresh on this fragment.
        srlContainer.setOnRefreshListener(this);
        srlContainer.setColorSchemeResources(R.color.primary);
    }

    /**
     * Method setups all recycler views
     */
    private void setupRecyclerViews() {
        // showLists and filterLists use the adapters created here, so they depend on this branch
        // having run.
        if(getContext() != null){
            //OPEN
            mOpenAdapter = new TasksListAdapter(getContext(),
                    new ArrayList<Task>(),
                    mCallback);
            rvOpenList.setAdapter(mOpenAdapter);
            rvOpenList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvOpenList.addItemDecoration(new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL)
            );
            //IN PROGRESS
            mInProgressAdapter = new TasksListAdapter(getContext(),
                    new ArrayList<Task>(),
                    mCallback);
            rvInProgressList.setAdapter(mInProgressAdapter);
            rvInProgressList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvInProgressList.addItemDecoration(new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL)
            );
            //FAILED
            mFailedAdapter = new TasksListAdapter(getContext(),
                    new ArrayList<Task>(),
                    mCallback);
            rvFailedList.setAdapter(mFailedAdapter);
            rvFailedList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvFailedList.addItemDecoration(new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL)
            );
            //COMPLETED
            mCompletedAdapter = new TasksListAdapter(getContext(),
                    new ArrayList<Task>(),
                    mCallback);
            rvCompletedList.setAdapter(mCompletedAdapter);
            rvCompletedList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvCompletedList.addItemDecoration(new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL)
            );

        } else {
            Log.e(TAG, "setupRecyclerViews: getContext() == null");
        }

    }

    @Override
    public void showLists() {
        // Clearing first keeps rows from piling up, because addAll appends.
        mOpenAdapter.clear();
        mInProgressAdapter.clear();
        mFailedAdapter.clear();
        mCompletedAdapter.clear();
        // Every section is filled, so that a filter changed later finds its rows. A section is
        // shown only when it has tasks and the current filter allows it.
        mOpenAdapter.addAll(mPresenter.getOpenTasksList());
        if(mPresenter.getOpenTasksList().size() > 0 &&
                mShowOpenTasks){
            llOpenContainer.setVisibility(View.VISIBLE);
        } else {
            llOpenContainer.setVisibility(View.GONE);
        }
        mInProgressAdapter.addAll(mPresenter.getInProgressTasksList());
        if(mPresenter.getInProgressTasksList().size() > 0 &&
                mShowInProgressTasks){
            llInProgressContainer.setVisibility(View.VISIBLE);
        } else {
            llInProgressContainer.setVisibility(View.GONE);
        }
        mFailedAdapter.addAll(mPresenter.getFailedTasksList());
        if(mPresenter.getFailedTasksList().size() > 0 &&
                mShowFailedTasks){
            llFailedContainer.setVisibility(View.VISIBLE);
        } else {
            llFailedContainer.setVisibility(View.GONE);
        }
        mCompletedAdapter.addAll(mPresenter.getCompletedTasksList());
        if(mPresenter.getCompletedTasksList().size() > 0 &&
                mShowCompletedTasks){
            llCompletedContainer.setVisibility(View.VISIBLE);
        } else {
            llCompletedContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterClicked() {
        // The names fill the dialog rows. The values list, read at selection time, must line up
        // with the names by position.
        final ArrayList<String> filters = mPresenter.getAvailableFilterNames();
        if(filters != null &&
                getContext() != null){
            new MaterialDialog.Builder(getContext())
                    .cancelable(true)
                    .titleColorRes(R.color.primary)
                    .contentColorRes(R.color.material_grey600)
                    .itemsColorRes(R.color.material_grey800)
                    .title(R.string.select_filter_title)
                    .content(R.string.select_filter_message)
                    .items(filters)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog,
                                                View itemView,
                                                int position,
                                                CharSequence text) {
                            Integer selectedFilter = mPresenter.getAvailableFilterValues().get(position);
                            Log.d(TAG, "onSelection: selected position=" +
                                    position +
                                    ".filter=" + selectedFilter);
                            // The value's decimal string is what onFilterSelected switches on. For
                            // example, a value of -1 becomes "-1" and shows every section.
                            onFilterSelected(selectedFilter.toString());
                        }
                    })
                    .show();
        } else {
            Log.d(TAG, "onSelectServerClicked: filters == null || getContext() == null");
            onError(R.string.error_happened);
        }
    }

    @Override
    public void onFilterSelected(String filterType) {
        // A value with no case below leaves the flags unchanged, but filterLists still runs.
        if(!filterType.equals("-")){
            switch (filterType){
                case "-1":{
                    //show all
                    mShowOpenTasks = true;
                    mShowInProgressTasks = true;
                    mShowFailedTasks = true;
                    mShowCompletedTasks = true;
                    break;
                }
                case "1":{
                    //show open only
                    mShowOpenTasks = true;
                    mShowInProgressTasks = false;
                    mShowFailedTasks = false;
                    mShowCompletedTasks = false;
                    break;
                }
               case "2":{
                    //show in progress only
                    mShowOpenTasks = false;
                    mShowInProgressTasks = true;
                    mShowFailedTasks = false;
                    mShowCompletedTasks = false;
                    break;
                }
                case "3":{
                    //show failed only
                    mShowOpenTasks = false;
                    mShowInProgressTasks = false;
                    mShowFailedTasks = true;
                    mShowCompletedTasks = false;
                    break;
                }
                case "9":{
                    //show completed only
                    mShowOpenTasks = false;
                    mShowInProgressTasks = false;
                    mShowFailedTasks = false;
                    mShowCompletedTasks = true;
                    break;
                }
            }
            // filterLists only changes visibility. showLists has filled every adapter.
            filterLists();
        } else {
            Log.d(TAG, "onFilterSelected: filterType == null");
        }
    }

    /**
     * Handles views when loading data has started
     * @param type - which type of handling should be accomplished
     */
    @Override
    public void onLoadingStarted(int type) {
        // Type 1 is a full download, so only the progress bar shows and the lists are hidden. Type
        // 2 is a pull-to-refresh, where the swipe layout's spinner is visible, so the bar is
        // hidden and the lists stay. Any other type changes nothing.
        switch (type){
            case 1: { //downloading
                pbLoading.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.GONE);
                rvOpenList.setVisibility(View.GONE);
                rvInProgressList.setVisibility(View.GONE);
                rvFailedList.setVisibility(View.GONE);
                rvCompletedList.setVisibility(View.GONE);
                break;
            }
            case 2: { //refreshing
                pbLoading.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Method handles loading states depending on loading status
     * @param loadingStatus - status of the finished loading process
     * @param type - type of downloading data
     */
    @Override
    public void onLoadingFinished(int loadingStatus, int type) {
        // The type should match the one given to onLoadingStarted, so the indicator that was
        // turned on is the one turned off.
        if(type == 1) {
            pbLoading.setVisibility(View.GONE);
        }

        if(type == 2) {
            srlContainer.setRefreshing(false);
        }

        // Both failure cases hide the lists and show the failed-to-download text. They differ only
        // in the toast.
        switch (loadingStatus){
            case NetworkManager.SUCCESS: { //downloaded successfully
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                // tvNoData is hidden first, but filterLists shows it again if all four presenter
                // lists are empty.
                filterLists();

                break;
            }
            // Only the RecyclerViews are hidden here. The section containers keep whatever
            // visibility they last had.
            case 2: { //unsuccessful response
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                rvOpenList.setVisibility(View.GONE);
                rvInProgressList.setVisibility(View.GONE);
                rvFailedList.setVisibility(View.GONE);
                rvCompletedList.setVisibility(View.GONE);

                Toast.makeText(getContext(), getString(R.string.error_happened),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: { //request failed
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                rvOpenList.setVisibility(View.GONE);
                rvInProgressList.setVisibility(View.GONE);
                rvFailedList.setVisibility(View.GONE);
                rvCompletedList.setVisibility(View.GONE);

                Toast.makeText(getContext(), getString(R.string.error_check_network_connection),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: { //downloaded, nothing found
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                rvOpenList.setVisibility(View.GONE);
                rvInProgressList.setVisibility(View.GONE);
                rvFailedList.setVisibility(View.GONE);
                rvCompletedList.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Method forces the presenter to load new data
     */
    @Override
    public void onRefresh() {
        // The 2 marks this load as a refresh, matching the type codes that onLoadingStarted and
        // onLoadingFinished handle.
        mPresenter.getData(2);
    }

    @Override
    public void filterLists() {
        //handle open tasks
        if(mShowOpenTasks &&
                mPresenter.getOpenTasksList().size() > 0){
            llOpenContainer.setVisibility(View.VISIBLE);
            rvOpenList.setVisibility(View.VISIBLE);
        } else {
            llOpenContainer.setVisibility(View.GONE);
            rvOpenList.setVisibility(View.GONE);
        }
        //handle in progress tasks
        if(mShowInProgressTasks &&
                mPresenter.getInProgressTasksList().size() > 0){
            llInProgressContainer.setVisibility(View.VISIBLE);
            rvInProgressList.setVisibility(View.VISIBLE);
        } else {
            llInProgressContainer.setVisibility(View.GONE);
            rvInProgressList.setVisibility(View.GONE);
        }
        //handle failed tasks
        if(mShowFailedTasks &&
                mPresenter.getFailedTasksList().size() > 0){
            llFailedContainer.setVisibility(View.VISIBLE);
            rvFailedList.setVisibility(View.VISIBLE);
        } else {
            llFailedContainer.setVisibility(View.GONE);
            rvFailedList.setVisibility(View.GONE);
        }
        //handle completed tasks
        if(mShowCompletedTasks &&
                mPresenter.getCompletedTasksList().size() > 0){
            llCompletedContainer.setVisibility(View.VISIBLE);
            rvCompletedList.setVisibility(View.VISIBLE);
        } else {
            llCompletedContainer.setVisibility(View.GONE);
            rvCompletedList.setVisibility(View.GONE);
        }
        // The no-data text depends on all four lists being empty, not on the filter. A filter that
        // hides every non-empty section therefore leaves the screen blank without this text.
        if(mPresenter.getOpenTasksList().size() == 0 &&
                mPresenter.getInProgressTasksList().size() == 0 &&
                mPresenter.getFailedTasksList().size() == 0 &&
                mPresenter.getCompletedTasksList().size() == 0
                ){
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }
}
