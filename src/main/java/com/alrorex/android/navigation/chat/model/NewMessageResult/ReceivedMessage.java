/*
 * Gson model that wraps one chat Message under the "message" key. The message stays null when the
 * key is absent.
 */
package com.alrorex.android.navigation.chat.model.NewMessageResult;

import com.alrorex.android.navigation.chat.model.GetMessagesResult.Message;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the socket.io "message" event.
 */
public class ReceivedMessage {

    @SerializedName("message")
    @Expose
    private Message mMessage = null;

    public Message getMessage() {
        return mMessage;
    }
}
