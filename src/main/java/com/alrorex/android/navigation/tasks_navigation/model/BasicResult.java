package com.alrorex.android.navigation.tasks_navigation.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer that only carries a status: 1 is success.
 */
public class BasicResult {

    @SerializedName("status")
    @Expose
    private int mStatus = -1;

    public int getStatus() {
        return mStatus;
    }
}
