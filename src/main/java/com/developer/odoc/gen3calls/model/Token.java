package com.developer.odoc.gen3calls.model;

import com.google.gson.annotations.SerializedName;

/**
 * The push token record the chat server keeps for a user, as the voiptoken call returns it.
 */
public class Token {
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("token")
    private String token;
    @SerializedName("user_type")
    private int user_type;
    @SerializedName("device_type")
    private int device_type;

    @Override
    public String toString() {
        return "Token{" +
                "user_id=" + user_id +
                ", token='" + token + '\'' +
                ", user_type=" + user_type +
                ", device_type=" + device_type +
                '}';
    }
}
