package com.developer.odoc.newflow.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of every TPA reply: {"status":"SUCCESS","statusMessage":"...","result":[...]}. Any
 * status other than "SUCCESS" is a failure described by statusMessage.
 */
public class TpaResponse<T> {
    @SerializedName("status")
    private String status;
    @SerializedName("statusMessage")
    private String statusMessage;
    @SerializedName("result")
    private List<T> result;

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public List<T> getResult() {
        return result;
    }
}
