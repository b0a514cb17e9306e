/*
 * Gson model of one task as the server sends it: id, status, title, comment, and the pickup and
 * delivery time windows and addresses, all kept as strings. After parsing, only the status can
 * change, through setStatus.
 */
package com.alrorex.android.navigation.tasks_navigation.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery task. Every value is a string, "-" when missing. Status: 1 open, 2 in progress,
 * 3 failed, 9 completed.
 */
public class Task {

    /**
     * The "-" defaults apply only when a key is missing. An explicit JSON null sets the field to
     * null, so any getter can return null.
     */
    @SerializedName("id")
    @Expose
    private String mId = "-";

    /**
     * The status is text, so compare it as a string, such as "9".equals(getStatus()), not as a
     * number.
     */
    @SerializedName("status")
    @Expose
    private String mStatus = "-";

    @SerializedName("title")
    @Expose
    private String mTitle = "-";

    @SerializedName("comment")
    @Expose
    private String mComment = "-";

    /**
     * Times are kept as the server's text with no parsing, so their format is whatever the JSON
     * holds.
     */
    @SerializedName("pickup_time_from")
    @Expose
    private String mPickupTimeFrom = "-";

    @SerializedName("pickup_time_to")
    @Expose
    private String mPickupTimeTo = "-";

    @SerializedName("delivery_time_from")
    @Expose
    private String mDeliveryTimeFrom = "-";

    @SerializedName("delivery_time_to")
    @Expose
    private String mDeliveryTimeTo = "-";

    @SerializedName("pickup_address")
    @Expose
    private String mPickupAddress = "-";

    @SerializedName("delivery_address")
    @Expose
    private String mDeliveryAddress = "-";

    public String getId() {
        return mId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getComment() {
        return mComment;
    }

    public String getPickupTimeFrom() {
        return mPickupTimeFrom;
    }

    public String getPickupTimeTo() {
        return mPickupTimeTo;
    }

    public String getDeliveryTimeFrom() {
        return mDeliveryTimeFrom;
    }

    public String getDeliveryTimeTo() {
        return mDeliveryTimeTo;
    }

    public String getPickupAddress() {
        return mPickupAddress;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }
}
