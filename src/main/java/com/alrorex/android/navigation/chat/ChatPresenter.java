/*
 * Drives a chat screen by loading the newest page of messages over HTTP, prepending earlier pages
 * on request, sending messages over HTTP, and appending messages pushed over a socket.io
 * connection. getMessages replaces mList and sets mHash, mChatId and mNextPage. getEarlierMessages
 * uses mNextPage to fetch an older page and puts it at the front of the same list. The view reads
 * results back through getList, getDownloadStatus, getNextPage and getCurrentPage. The socket
 * lifecycle follows the screen: onCreate registers listeners, onResume connects, onPause
 * disconnects and onDestroyed unregisters them. The first connect is a throwaway handshake, and
 * the reconnect that follows joins the room named by mHash.
 */
package com.alrorex.android.navigation.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.MainApplication;
import com.alrorex.android.R;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.chat.model.GetEarlierMessagesResult.GetEarlierMessagesResult;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.GetMessagesResult;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.Message;
import com.alrorex.android.navigation.chat.model.NewMessageResult.ReceivedMessage;
import com.alrorex.android.navigation.tasks_navigation.model.BasicResult;
import com.alrorex.android.network.NetworkManager;

import io.socket.client.Socket;
import io.socket.client.SocketIOException;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every request and socket callback reports back through mView, using
 * onLoadingStarted/onLoadingFinished for loads, onSendingStarted/onSendingFinished for sends, and
 * onError.
 */
public class ChatPresenter implements ChatContract.Presenter {

    private static final String TAG = ChatPresenter.class.getSimpleName();
    // socket.io event strings
    private static final String SOCKET_EVENT_MESSAGE = "message";


    private final ChatContract.View mView;
    private final SharedPreferences mPreferences;
    /**
     * Must be a NavigationActivity, because the constructor and every socket listener cast it to
     * one.
     */
    private final Context mContext;
    /**
     * Taken from MainApplication rather than created here, so listeners added in onCreate are
     * removed in onDestroyed.
     */
    private Socket mSocket;

    // variables
    private ArrayList<Message> mList = new ArrayList<>();
    // download status: -1 none, 0 downloading, 1 shown, 2 error response, 3 request failed, 4 empty
    private int mDownloadStatus = -1;
    /**
     * Page number for the next getEarlierMessages call, or -1 when there is none; set through
     * handleNextPageIfItExists.
     */
    private int mNextPage = -1;
    /**
     * Sent with every message. It stays "-" until getMessages receives an id other than "-".
     */
    private String mChatId = "-";
    /**
     * Page last fetched by getEarlierMessages; 1 stands for the page getMessages loads.
     */
    private int mCurrentPage = 1;
    /**
     * "-" until getMessages succeeds. The room join in onConnect sends whatever value is held at
     * that moment, and getMessages joins again when the hash arrives later.
     */
    private String mHash = "-";
    /**
     * True only after the post-handshake connect. Cleared by onPause and by a disconnect it did
     * not ask for.
     */
    private Boolean mIsConnected = false;
    /**
     * True until the first disconnect, which marks the first connect as the handshake to be
     * dropped.
     */
    private Boolean mIsInitialConnection = true;

    public ChatPresenter(Context context, @NonNull ChatContract.View view) {
        mContext = context;
        // checkNotNull throws NullPointerException with this message when view is null, before
        // setPresenter is reached.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        MainApplication app = (MainApplication) ((NavigationActivity) context).getApplication();
        mSocket = app.getSocket();
    }

    @Override
    public void onCreate() {
        // connect_error and connect_timeout share one listener. The same field instances must be
        // passed to off in onDestroyed for removal to match.
        mSocket.on("connect", onConnect);
        mSocket.on("disconnect", onDisconnect);
        mSocket.on("connect_error", onConnectError);
        mSocket.on("connect_timeout", onConnectError);
        mSocket.on(SOCKET_EVENT_MESSAGE, onNewMessage);
    }

    @Override
    public void onResume() {
        mSocket.connect();
    }

    @Override
    public void onDestroyed() {
        // off removes only these exact listener objects, so the fields are created once per
        // presenter and never reassigned.
        mSocket.off("connect", onConnect);
        mSocket.off("disconnect", onDisconnect);
        mSocket.off("connect_error", onConnectError);
        mSocket.off("connect_timeout", onConnectError);
        mSocket.off(SOCKET_EVENT_MESSAGE, onNewMessage);
        mSocket.disconnect();
    }

    @Override
    public void onPause() {
        // Cleared first, so that onDisconnect takes this disconnect as asked for and shows no
        // error. onResume connects again.
        mIsConnected = false;
        mSocket.disconnect();
    }

    /**
     * type is passed through unchanged to the view's loading callbacks, and -1 is rejected with an
     * error. mDownloadStatus ends at NetworkManager.SUCCESS, 4 (empty or invalid body), 2 (HTTP
     * error) or 3 (request failed).
     */
    @Override
    public void getMessages(final int type) {

        if (type == -1) {
            Log.e(TAG, "getData: type == null");
            mView.onError(R.string.error_happened);
        } else {
            mDownloadStatus = 0;
            mView.onLoadingStarted(type);

            // The request is keyed by the stored "imei" preference, with "-" sent when it is
            // absent.
            Call<GetMessagesResult> call = NetworkManager.getChatApi(mContext)
                    .getMessages(mPreferences.getString("imei", "-"));
            call.enqueue(new Callback<GetMessagesResult>() {
                @Override
                public void onResponse(Call<GetMessagesResult> call, Response<GetMessagesResult> response) {
                    if (response.isSuccessful()) {
                        GetMessagesResult result = response.body();
                        // A null body, a status other than 1, missing data, or a hash of "-" are
                        // all treated as an empty result (status 4), and no state is changed.
                        if ((result == null || result.getStatus() != 1 || result.getData() == null) || (result.getData().getHash().equals("-"))) {
                            Log.d(TAG, "onResponse: result=null");
                            mDownloadStatus = 4;
                            mView.onLoadingFinished(4, type);
                        } else {
                            if (result.getData().getMessages() == null || result.getData().getMessages().getData() == null) {
                                // messages == null
                                Log.e(TAG, "onResponse: result.getMessages().getMessages().getMessages() == null");
                                mDownloadStatus = 4;
                                mView.onLoadingFinished(4, type);
                            } else {
                                // get link of the next page
                                if (result.getData().getMessages() != null &&
                                        result.getData().getMessages().getMeta() != null &&
                                        result.getData().getMessages().getMeta().getPagination() != null &&
                                        result.getData().getMessages().getMeta().getPagination().getLinks() != null &&
                                        !result.getData().getMessages().getMeta().getPagination().getLinks().getNext().equals("-")) {
                                    // Sets mNextPage from the page query parameter of the next
                                    // link. For example, a link ending in ?page=2 gives 2.
                                    handleNextPageIfItExists(result.getData().getMessages().getMeta().getPagination().getLinks().getNext());
                                } else {
                                    // without a next link this is the only page
                                    mNextPage = -1;
                                }

                                // set chat hash
                                mHash = result.getData().getHash();
                                // A socket that finished its handshake before the hash arrived
                                // joined with "-", so it joins the chat's room now.
                                if (mIsConnected) {
                                    // The join in onConnect ran earlier and sent the old hash, so
                                    // the room is joined again here.
                                    mSocket.emit("join", mHash);
                                }

                                if (!result.getData().getId().equals("-")) {
                                    mChatId = result.getData().getId();
                                } else {
                                    Log.e(TAG, "onResponse: result.getData().getId() == null");
                                }

                                // Replaces the list object, dropping earlier pages and messages
                                // added by the socket. A reference taken from getList before this
                                // point keeps the old list.
                                mList = new ArrayList<>();

                                mList.addAll(result.getData().getMessages().getData());

                                mView.showList();

                                // A valid response with zero messages still ends as status 4
                                // rather than SUCCESS.
                                if (mList.size() > 0) {
                                    mDownloadStatus = NetworkManager.SUCCESS;
                                    mView.onLoadingFinished(NetworkManager.SUCCESS, type);
                                } else {
                                    mDownloadStatus = 4;
                                    mView.onLoadingFinished(4, type);
                                }
                            }
                        }

                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        mDownloadStatus = 2;
                        mView.onLoadingFinished(2, type);
                    }
                }

                @Override
                public void onFailure(Call<GetMessagesResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getMessage());
                    mDownloadStatus = 3;
                    mView.onLoadingFinished(3, type);
                }
            });
        }

    }

    /**
     * Fetches the page numbered mNextPage and puts its messages before the current ones.
     * mDownloadStatus uses the same codes as getMessages.
     */
    @Override
    public void getEarlierMessages(final int type) {
        if (type == -1) {
            Log.e(TAG, "getData: type == null");
            mView.onError(R.string.error_happened);
        } else {
            mDownloadStatus = 0;
            mView.onLoadingStarted(type);

            Call<GetEarlierMessagesResult> call = NetworkManager.getChatApi(mContext)
                    .getEarlierMessages(mPreferences.getString("imei", "-"), mNextPage);
            call.enqueue(new Callback<GetEarlierMessagesResult>() {
                @Override
                public void onResponse(Call<GetEarlierMessagesResult> call, Response<GetEarlierMessagesResult> response) {
                    if (response.isSuccessful()) {
                        GetEarlierMessagesResult result = response.body();
                        if (result == null || result.getStatus() != 1 || result.getData() == null) {
                            Log.d(TAG, "onResponse: result=null");
                            mDownloadStatus = 4;
                            mView.onLoadingFinished(4, type);
                        } else {

                            // Must come before the next link is parsed, because that overwrites
                            // mNextPage. For example, a load of page 2 whose next link has page=3
                            // leaves mCurrentPage 2 and mNextPage 3.
                            mCurrentPage = mNextPage;

                            // get link of the next page
                            if (result.getMeta() != null &&
                                    result.getMeta().getPagination() != null &&
                                    result.getMeta().getPagination().getLinks() != null &&
                                    !result.getMeta().getPagination().getLinks().getNext().equals("-")) {
                                handleNextPageIfItExists(result.getMeta().getPagination().getLinks().getNext());
                            } else {
                                mNextPage = -1;
                            }

                            // A null data list leaves mList unchanged, and the size check below
                            // still runs.
                            addToStartOfList(result.getData());

                            // Checks the whole list, not just this page. So an empty earlier page
                            // still reports SUCCESS when newer messages are already shown.
                            if (mList.size() > 0) {
                                mDownloadStatus = NetworkManager.SUCCESS;
                                mView.onLoadingFinished(NetworkManager.SUCCESS, type);
                            } else {
                                mDownloadStatus = 4;
                                mView.onLoadingFinished(4, type);
                            }
                        }

                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        mDownloadStatus = 2;
                        mView.onLoadingFinished(2, type);
                    }
                }

                @Override
                public void onFailure(Call<GetEarlierMessagesResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getMessage());
                    mDownloadStatus = 3;
                    mView.onLoadingFinished(3, type);
                }
            });
        }
    }

    /**
     * Builds a new list with the older page first, then the existing messages. For example, data
     * [a, b] and mList [c, d] give [a, b, c, d].
     */
    private void addToStartOfList(List<Message> data) {
        if (data != null) {
            ArrayList<Message> tempList = new ArrayList<>();
            tempList.addAll(mList);
            mList = new ArrayList<>();
            mList.addAll(data);
            mList.addAll(tempList);

        } else {
            Log.e(TAG, "addToStartOfList: data == null");
        }
    }

    @Override
    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    @Override
    public ArrayList<Message> getList() {
        return mList;
    }

    /**
     * Returns the "device_id" preference, or "-" when it is unset. onNewMessage stamps it on every
     * message it appends.
     */
    @Override
    public String getDeviceId() {
        return mPreferences.getString("device_id", "-");
    }

    /**
     * Reads only the page query parameter of url. For example, "…/messages?page=3" gives 3, while
     * a link without that parameter, or the marker "-", gives -1.
     */
    @Override
    public void handleNextPageIfItExists(String url) {
        if (!url.equals("-")) {
            String page = Uri.parse(url).getQueryParameter("page");
            if (page != null) {
                mNextPage = Integer.valueOf(page);
            } else {
                mNextPage = -1;
            }

        } else {
            Log.e(TAG, "handleNextPageIfItExists: url == null");
            mNextPage = -1;
        }
    }

    @Override
    public int getNextPage() {
        return mNextPage;
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * A null or empty message returns without any view callback. Otherwise each outcome calls
     * onSendingFinished, and every failure also calls onError afterwards.
     */
    @Override
    public void sendMessage(String message) {

        if (message == null || message.equals("")) {
            Log.d(TAG, "sendMessage: empty message");
        } else {
            mView.onSendingStarted();

            // A successful send does not add the message to mList here; the list only grows
            // through onNewMessage or a reload.
            Call<BasicResult> call = NetworkManager.getChatApi(mContext).sendMessage(mPreferences.getString("imei", "-"), message, mChatId);
            call.enqueue(new Callback<BasicResult>() {
                @Override
                public void onResponse(Call<BasicResult> call, Response<BasicResult> response) {
                    if (response.isSuccessful()) {
                        BasicResult result = response.body();
                        if (result == null || result.getStatus() != 1) {
                            Log.d(TAG, "onResponse: result=null");
                            mView.onSendingFinished();
                            mView.onError(R.string.error_happened);
                        } else {
                            mView.onSendingFinished();
                        }

                    } else {
                        Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        mView.onSendingFinished();
                        mView.onError(R.string.error_happened);
                    }
                }

                @Override
                public void onFailure(Call<BasicResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: error=" + t.getMessage());
                    mView.onSendingFinished();
                    mView.onError(R.string.error_happened);
                }
            });
        }


    }


    /**
     * socket.io calls its listeners off the main thread, so each one posts its work to the UI
     * thread, where mList, the flags and the view are touched. Trace: connect → onConnect
     * (initial) disconnects → onDisconnect (initial) clears the flag and connects → onConnect sets
     * mIsConnected and joins with mHash.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ((NavigationActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "socket: onConnect");

                    // The initial branch joins nothing and leaves mIsConnected false. The join
                    // happens only on the reconnect that onDisconnect starts.
                    if (mIsInitialConnection) {
                        // on initial connection
                        mSocket.disconnect();

                    } else {
                        // we are not on initial connection
                        if (!mIsConnected) {
                            // set connection status to true
                            mIsConnected = true;
                        } else {
                            Log.d(TAG, "socket: already connected");
                        }

                        // join to chat's room
                        mSocket.emit("join", mHash);

                    }

                }
            });
        }
    };
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ((NavigationActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "socket: onDisconnect");

                    // Only the handshake's disconnect reaches this branch, because the flag is
                    // cleared here and never set again.
                    if (mIsInitialConnection) {
                        // initial handshake
                        // remove 'off initial connection' flag
                        mIsInitialConnection = false;

                        // reconnect; onConnect then joins the chat room by hash
                        mSocket.connect();

                    } else {
                        // onPause clears mIsConnected before disconnecting, so reaching here with
                        // it still true means a disconnect onPause did not request.
                        if (mIsConnected) {
                            // set connection status to false
                            mIsConnected = false;
                            // A disconnect that onPause did not ask for reaches the view as an
                            // error.
                            mView.onError(R.string.check_network_connection);
                        } else {
                            Log.d(TAG, "run: already disconnected");
                        }
                    }

                }
            });
        }
    };
    /**
     * The arguments are logged on the socket thread before the error is posted to the UI thread.
     * Any connect error or timeout shows error_connecting.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object object : args) {
                Log.d(TAG, "object: " + object.toString());
                if (object instanceof SocketIOException) {
                    ((SocketIOException) object).printStackTrace();
                }
            }
            ((NavigationActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "socket: onConnectError");
                    mView.onError(R.string.error_connecting);
                }
            });
        }
    };
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            ((NavigationActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assumes the first event argument is a JSONObject, and it is converted to
                    // text for Gson.
                    JSONObject data = (JSONObject) args[0];
                    Log.d(TAG, "socket: onNewMessage, data=" + data);

                    ReceivedMessage receivedMessage = new Gson().fromJson(data.toString(), ReceivedMessage.class);
                    if (receivedMessage == null || receivedMessage.getMessage() == null) {
                        Log.e(TAG, "socket: receivedMessage.getMessage() == null");
                        return;
                    }
                    String message = receivedMessage.getMessage().getContent();
                    // Content "-" is treated as no content, and nothing is added.
                    if (message.equals("-")) {
                        Log.e(TAG, "socket: receivedMessage.getMessage().getContent() == null");
                    } else {
                        // Only the content and the chattable id are set on the new message. The
                        // chattable id is always this device's id, whoever sent it.
                        Message newMessage = new Message();
                        newMessage.setChattableId(getDeviceId());
                        newMessage.setContent(message);

                        // Appended at the end, so newest messages sit last, matching the order
                        // addToStartOfList keeps.
                        mList.add(newMessage);

                        // show new message at the bottom of the list of messages
                        mView.onDataChanged();
                        mView.onRefresh();
                    }
                }
            });

        }
    };
}
