/*
 * Gson model of the chat answer: a status, then the chat's id and hash, then one page of messages
 * with its pagination meta. Fields missing from the JSON keep their initial values: -1 for the
 * status, "-" for strings and null for objects.
 */
package com.alrorex.android.navigation.chat.model.GetMessagesResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The device's chat with its newest page of messages.
 */
public class GetMessagesResult {

    @SerializedName("status")
    @Expose
    private int mStatus = -1;

    /**
     * null when the answer carries no data object, so check it before reading the chat.
     */
    @SerializedName("data")
    @Expose
    private Chat mData = null;

    public int getStatus() {
        return mStatus;
    }

    public Chat getData() {
        return mData;
    }

    public static class Chat {

        @SerializedName("id")
        @Expose
        private String mId = "-";

        @SerializedName("hash")
        @Expose
        private String mHash = "-";

        @SerializedName("messages")
        @Expose
        private Messages mMessages = null;

        public String getId() {
            return mId;
        }

        public String getHash() {
            return mHash;
        }

        public Messages getMessages() {
            return mMessages;
        }
    }

    /**
     * One page of messages, oldest to newest, with its pagination.
     */
    public static class Messages {

        /**
         * null when the JSON has no message list, so callers must check it before iterating.
         */
        @SerializedName("data")
        @Expose
        private List<Message> mData = null;

        @SerializedName("meta")
        @Expose
        private Meta mMeta = null;

        public List<Message> getData() {
            return mData;
        }

        public Meta getMeta() {
            return mMeta;
        }
    }
}
