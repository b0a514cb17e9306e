package com.alrorex.android.navigation.chat.model.GetEarlierMessagesResult;

import com.alrorex.android.navigation.chat.model.GetMessagesResult.Message;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.Meta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An older page of the chat, oldest to newest.
 */
public class GetEarlierMessagesResult {

    @SerializedName("status")
    @Expose
    private int mStatus = -1;

    @SerializedName("data")
    @Expose
    private List<Message> mData = null;

    @SerializedName("meta")
    @Expose
    private Meta mMeta = null;

    public int getStatus() {
        return mStatus;
    }

    public List<Message> getData() {
        return mData;
    }

    public Meta getMeta() {
        return mMeta;
    }
}
