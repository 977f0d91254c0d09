package com.developer.odoc.chatkit.models;

import com.google.gson.annotations.SerializedName;

/**
 * One stored chat message of a consultation's history. from and to are user ids (0 on both for
 * room-wide rows); is_read_doctor is 0 sent, 1 delivered, 2 read; image_path is the storage key
 * of an image or document. createdAt is UTC text with milliseconds.
 */
public class MessageData {
    @SerializedName("id")
    private int id;
    @SerializedName("from")
    private int from;
    @SerializedName("to")
    private int to;
    @SerializedName("message")
    private String message;
    @SerializedName(value = "messageType", alternate = "message_type_id")
    private int messageType;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("is_read_doctor")
    private int is_read_doctor;
    @SerializedName("createdAt")
    private String createdAt;

    public int getId() {
        return id;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getIs_read_doctor() {
        return is_read_doctor;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
