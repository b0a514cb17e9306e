package com.alrorex.android.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the login call: a success flag and the server's id of the device.
 */
public class LoginResult {

    @SerializedName("success")
    @Expose
    private boolean mSuccess = false;

    @SerializedName("data")
    @Expose
    private Data mData = null;

    public boolean getSuccess() {
        return mSuccess;
    }

    public Data getData() {
        return mData;
    }

    public static class Data {

        @SerializedName("device_id")
        @Expose
        private String mDeviceId = "-";

        public String getmDeviceId() {
            return mDeviceId;
        }
    }
}
