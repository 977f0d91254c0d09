/*
 * Gson model of a booking's id, status and status type.
 */
package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

public class Bookings {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public String status;
    @SerializedName("statusType")
    public String statusType;
}
