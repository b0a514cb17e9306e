package com.alrorex.android.navigation.chat.model.GetEarlierMessagesResult;

import com.alrorex.android.navigation.chat.model.GetMessagesResult.GetMessagesResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An older page of the chat: its messages and pagination, with the answer's status.
 */
public class GetEarlierMessagesResult extends GetMessagesResult.Messages {

    @SerializedName("status")
    @Expose
    private int mStatus = -1;

    public int getStatus() {
        return mStatus;
    }
}
