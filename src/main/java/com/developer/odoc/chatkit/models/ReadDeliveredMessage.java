/*
 * Moshi data class holding four int JSON fields: a last message id, a user id, a room id and a
 * user type. Its accessors do plain field access, and a missing key reads as 0.
 */
package com.developer.odoc.chatkit.models;

import com.squareup.moshi.Json;

public class ReadDeliveredMessage {

    @Json(name = "last_message_id")
    private int last_message_id;

    @Json(name = "user_id")
    private int user_id;

    /**
     * room_id is an int here, while the consultation models hold room as a String.
     */
    @Json(name = "room_id")
    private int room_id;

    @Json(name = "user_type")
    private int user_type;

    public int getLast_message_id() {
        return last_message_id;
    }

    public void setLast_message_id(int last_message_id) {
        this.last_message_id = last_message_id;
}

    public int getUser_id() {
        return user_id;
}

    public void setUser_id(int user_id) {
        this.user_id = user_id;
}

    public int getRoom_id() {
        return room_id;
}

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
}

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }
}
