package com.developer.odoc.chatkit.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Author of a chat bubble; the id is the user id as text, which the list compares with its own
 * sender id to put the bubble on the right side.
 */
public class User implements IUser {
    private final String id;
    private final String name;
    private final String avatar;
    private final boolean online;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }
}
