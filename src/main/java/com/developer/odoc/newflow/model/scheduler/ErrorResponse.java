/*
 * Gson target for an error body shaped like {"error":{"message":"..."}}, exposing its message
 * text.
 */
package com.developer.odoc.newflow.model.scheduler;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("error")
    public Message error;

    public static class Message {
        @SerializedName("message")
        public String message;
    }
}
