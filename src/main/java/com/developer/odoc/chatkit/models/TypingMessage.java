/*
 * Moshi data class for a typing update: a user id, a typing flag and a room id, all ints with
 * plain accessors.
 */
package com.developer.odoc.chatkit.models;

import com.squareup.moshi.Json;

public class TypingMessage {

    @Json(name = "user_id")
    private int user_id;

    /**
     * An int, not a boolean, so a JSON true or false fails to decode. An absent key reads as 0.
     */
    @Json(name = "is_typing")
    private int is_typing;

    @Json(name = "room_id")
    private int room_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_typing() {
        return is_typing;
    }

    public void setIs_typing(int is_typing) {
        this.is_typing = is_typing;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }
}
