/*
 * Drives a chat screen made of a message list, a text field with a send button, a load-earlier
 * button and progress, no-data and failure states, with the presenter doing the fetching and
 * sending. The presenter is injected through setPresenter and receives the lifecycle calls. It
 * reports back through onLoadingStarted, onLoadingFinished, showList, onDataChanged and the
 * sending callbacks. Each time, the adapter is refilled from the presenter's list. In the loading
 * callbacks, type 1 drives the full-screen progress bar and type 2 the swipe-refresh spinner. A
 * flag set by the load-earlier button stops the next shown list from jumping to the newest
 * message.
 */
package com.alrorex.android.navigation.chat;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.network.NetworkManager;

import java.util.ArrayList;

public class ChatFragment extends BaseFragment
        implements ChatContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    private static final int SCROLL_DELAY_IN_MS = 100;

    /**
     * Holds the presenter from setPresenter; the lifecycle methods, click handlers and setup all
     * call into it.
     */
    private ChatContract.Presenter mPresenter;

    private SwipeRefreshLayout srlContainer;

    private ProgressBar pbLoading;

    private TextView tvNoData;
    private TextView tvFailedToDownloadData;
    private NestedScrollView nsvScrollView;
    private RecyclerView rvList;
    private EditText etMessage;
    private Button bLoadEarlierMessages;
    private View bSendMessage;

    private LinearLayoutManager mLinearLayoutManager;
    private ChatListAdapter mAdapter;
    /**
     * Marks that the pending load came from the load-earlier button; showList reads it once and
     * clears it.
     */
    private boolean mWasLoadEarlierMessagesClicked = false;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void setPresenter(@NonNull ChatContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 is taken as no resource, and a detached fragment has no context for a toast, so both
        // cases are only logged.
        if (getContext() == null ||
                errorResourceId == -1) {

            Log.e(TAG, "onError: getContext() == null || " +
                    "                errorResourceId == null");
            return;
        }
        Toast.makeText(getContext(), errorResourceId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String errorMessage) {
        // A null message or the "-" marker means there is no text to show, so nothing is toasted.
        if (getContext() == null ||
                errorMessage == null ||
                errorMessage.equals("-")) {

            Log.e(TAG, "onError: getContext() == null || " +
                    "                errorMessage == null");
            return;
        }
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is already used here, so setPresenter has to run before the fragment
        // reaches onCreate.
        mPresenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_chat, container, false);

        srlContainer = root.findViewById(R.id.swipeRefreshLayout_container);
        pbLoading = root.findViewById(R.id.progressBar);
        tvNoData = root.findViewById(R.id.textView_no_data);
        tvFailedToDownloadData = root.findViewById(R.id.textView_failed_to_download_data);
        nsvScrollView = root.findViewById(R.id.nestedScrollView);
        rvList = root.findViewById(R.id.recyclerView_messages_list);
        bLoadEarlierMessages = root.findViewById(R.id.button_load_earlier_messages);
        bLoadEarlierMessages.setOnClickListener(this);
        etMessage = root.findViewById(R.id.editText_message);
        bSendMessage = root.findViewById(R.id.button_send_message);
        bSendMessage.setOnClickListener(this);

        // Both setups use views found above, so they must come after every findViewById.
        setupLoadingIndicators();
        setupRecyclerView();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A presenter that already reports a successful download is not asked again; the screen is
        // drawn as a finished type 1 load, which hides the progress bar and shows the held list.
        if (mPresenter.getDownloadStatus() != NetworkManager.SUCCESS) {
            mPresenter.getMessages(1);
        } else {
            onLoadingFinished(NetworkManager.SUCCESS, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroyed();
    }

    // Dirty fix to change progress bar color
    private void setupLoadingIndicators() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the indeterminate drawable is tinted with the primary color through a
            // color filter.
            pbLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
        }

        srlContainer.setOnRefreshListener(this);
        srlContainer.setColorSchemeResources(R.color.primary);
    }

    private void setupRecyclerView() {
        if (getContext() != null) {
            // The adapter gets its own empty ArrayList, so its clear never empties the presenter's
            // list; the device id lets it tell own messages from others'.
            mAdapter = new ChatListAdapter(getContext(), new ArrayList<>(),
                    mPresenter.getDeviceId());
            rvList.setAdapter(mAdapter);

            mLinearLayoutManager = new LinearLayoutManager(getContext());
            rvList.setLayoutManager(mLinearLayoutManager);
        } else {
            Log.e(TAG, "setupRecyclerView: getContext() == null");
        }
    }

    @Override
    public void showList() {
        // The adapter is rebuilt from the whole presenter list rather than appended to, so earlier
        // pages appear in the presenter's order.
        mAdapter.clear();

        if (mPresenter.getList().size() > 0) {
            mAdapter.addAll(mPresenter.getList());
            bLoadEarlierMessages.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.VISIBLE);

            // After a load-earlier click the scroll position is kept so the older messages stay in
            // view; any other shown list scrolls to the newest message.
            if (mWasLoadEarlierMessagesClicked) {
                mWasLoadEarlierMessagesClicked = false;
            } else {
                scrollToBottomOfList();
            }
        } else {
            bLoadEarlierMessages.setVisibility(View.GONE);
            rvList.setVisibility(View.GONE);
        }
    }

    //View callbacks

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_load_earlier_messages: {
                // Earlier messages are requested only while the current page is below the next
                // page; once they meet, a toast says all data is loaded.
                if (mPresenter.getCurrentPage() < mPresenter.getNextPage()) {
                    mWasLoadEarlierMessagesClicked = true;
                    mPresenter.getEarlierMessages(2);
                } else {
                    onError(R.string.all_data_loaded);
                }

                break;
            }
            case R.id.button_send_message: {
                // The text is passed as typed, empty included, and the field is cleared right
                // after the call returns.
                mPresenter.sendMessage(etMessage.getText().toString());
                etMessage.setText("");

                break;
            }
        }
    }

    //Presenter callbacks

    @Override
    public void onLoadingStarted(int type) {
        // Type 1 is a full load in which the progress bar replaces every other state; type 2 only
        // hides the progress bar, leaving the swipe spinner as the indicator.
        switch (type) {
            case 1: {
                pbLoading.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);

                break;
            }
            case 2: {
                pbLoading.setVisibility(View.GONE);

                break;
            }
        }
    }

    @Override
    public void onLoadingFinished(int status, int type) {
        //Dismiss indicators
        if (type == 1) {
            pbLoading.setVisibility(View.GONE);
        }

        if (type == 2) {
            srlContainer.setRefreshing(false);
        }

        // Only a shown list uses the flag, so a load that shows none ends it here.
        if (status != 1) {
            mWasLoadEarlierMessagesClicked = false;
        }

        // Success shows the list and turns swipe-to-refresh off; statuses 2, 3 and 4 hide the list
        // and turn it on so the user can pull to retry, with 2 and 3 differing only in their
        // toast.
        switch (status) {
            case NetworkManager.SUCCESS: {
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                srlContainer.setEnabled(false);
                showList();

                break;
            }
            case 2: {
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                srlContainer.setEnabled(true);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.error_happened), Toast.LENGTH_SHORT).show();

                break;
            }
            case 3: {
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                srlContainer.setEnabled(true);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.error_check_network_connection), Toast.LENGTH_SHORT).show();

                break;
            }
            case 4: {
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                srlContainer.setEnabled(true);
                rvList.setVisibility(View.GONE);

                break;
            }
        }
    }

    @Override
    public void onSendingStarted() {
        // Kept off until onSendingFinished, so the button cannot start a second send while one is
        // running.
        bSendMessage.setEnabled(false);
        bSendMessage.setClickable(false);
    }

    @Override
    public void onSendingFinished() {
        bSendMessage.setEnabled(true);
        bSendMessage.setClickable(true);
    }

    @Override
    public void onRefresh() {
        // The pull asks for a reload with 2, the type value onLoadingFinished uses to stop the
        // swipe spinner.
        mPresenter.getMessages(2);
    }

    @Override
    public void onDataChanged() {
        // Unlike showList, this ignores the load-earlier flag and visibility: it refills the
        // adapter and always scrolls to the newest message.
        mAdapter.clear();
        mAdapter.addAll(mPresenter.getList());
        scrollToBottomOfList();
    }

    @Override
    public void scrollToBottomOfList() {
        // Posting defers the scroll until the views already queued have been handled, so
        // fullScroll measures the rows just added.
        nsvScrollView.post(new Runnable() {
            @Override
            public void run() {
                nsvScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
