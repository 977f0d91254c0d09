/*
 * Gson fills one object per socket event straight from its JSON keys, and the class only carries
 * data, with no setters. MessageData folds both type keys into one field, but this class keeps
 * messageType and message_type_id apart. A reader must therefore check which of the two the event
 * actually set.
 */
package com.developer.odoc.chatkit.models;

import com.google.gson.annotations.SerializedName;

/**
 * A message pushed on the chat socket. It carries the type under two keys, messageType and
 * message_type_id; user_type 3 marks a system message.
 */
public class IncomingMsg {
    @SerializedName("id")
    private int id;
    @SerializedName("from")
    private int from;
    @SerializedName("to")
    private int to;
    @SerializedName("message")
    private String message;
    /**
     * Int fields missing from the event stay 0, so 0 here can mean the key was absent as well as a
     * real type value.
     */
    @SerializedName("messageType")
    private int messageType;
    @SerializedName("message_type_id")
    private int message_type_id;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("user_type")
    private int user_type;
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

    public int getMessage_type_id() {
        return message_type_id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
