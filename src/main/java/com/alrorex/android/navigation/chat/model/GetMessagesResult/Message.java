package com.alrorex.android.navigation.chat.model.GetMessagesResult;

import com.alrorex.android.navigation.chat.model.NewMessageResult.Chattable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message. The chattable is the sender's account; its id equals the device id for the
 * device's own messages.
 */
public class Message {

    @SerializedName("chattable_id")
    @Expose
    private String mChattableId = "-";

    @SerializedName("content")
    @Expose
    private String mContent = "-";

    @SerializedName("chattable")
    @Expose
    private Chattable mChattable = null;

    public Message() {
    }

    public String getChattableId() {
        return mChattableId;
    }

    public void setChattableId(String chattableId) {
        this.mChattableId = chattableId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * The sender account's email, "-" when missing.
     */
    public String getSenderName() {
        if (mChattable == null || mChattable.getEmail() == null) {
            return "-";
        }
        return mChattable.getEmail();
    }
}
