/*
 * Gson model of the tasks list response: a status code and the list of tasks, each read back
 * through its own getter.
 */
package com.alrorex.android.navigation.tasks_navigation.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TasksListResult {

    @SerializedName("status")
    @Expose
    private int mStatus = -1;

    @SerializedName("data")
    @Expose
    private List<Task> mData = null;

    public int getStatus() {
        return mStatus;
    }

    public List<Task> getData() {
        return mData;
    }
}
