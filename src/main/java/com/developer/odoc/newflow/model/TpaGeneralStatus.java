package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

/**
 * TPA reply that carries only a status, e.g. after saving an emergency contact.
 */
public class TpaGeneralStatus {
    @SerializedName("status")
    private String status;
    @SerializedName("statusMessage")
    private String statusMessage;

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
