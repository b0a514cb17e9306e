/*
 * Defines the chat screen's view and presenter. The presenter loads the newest messages and older
 * pages, tracks the current and next page and the download status, and sends messages. The view
 * reacts with callbacks for loading, sending, refresh, data changes and scrolling to the bottom.
 */
package com.alrorex.android.navigation.chat;

import com.alrorex.android.navigation.chat.model.GetMessagesResult.Message;

import java.util.ArrayList;

public interface ChatContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void showList();

        void onLoadingStarted(int type);

        void onLoadingFinished(int status, int type);

        void onSendingStarted();

        void onSendingFinished();

        void onRefresh();

        void onDataChanged();

        void scrollToBottomOfList();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        void onPause();

        void onDestroyed();

        void getMessages(int type);

        void getEarlierMessages(int type);

        int getDownloadStatus();

        ArrayList<Message> getList();

        String getDeviceId();

        void handleNextPageIfItExists(String url);

        int getNextPage();

        int getCurrentPage();

        void sendMessage(String message);
    }
}
