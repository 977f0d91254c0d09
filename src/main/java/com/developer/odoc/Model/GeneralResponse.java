package com.developer.odoc.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of the auth service's account calls (e-mail, password, TPA login). status carries
 * the HTTP-like code, 200 on success; error_code is the auth error code, 0 when there is none.
 */
public class GeneralResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int error_code;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getError_code() {
        return error_code;
    }
}
