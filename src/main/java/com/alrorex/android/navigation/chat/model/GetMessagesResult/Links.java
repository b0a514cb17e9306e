package com.alrorex.android.navigation.chat.model.GetMessagesResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Links {

    /**
     * Address of the next older page, such as "...?page=2".
     */
    @SerializedName("next")
    @Expose
    private String mNext = "-";

    public String getNext() {
        return mNext;
    }
}
