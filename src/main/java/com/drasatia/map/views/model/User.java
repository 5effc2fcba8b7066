/*
 * The author of a chat message, as ChatKit's IUser requires: an id, a display name and an avatar,
 * all fixed at construction with no setters.
 */
package com.drasatia.map.views.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a chat message.
 */
public class User implements IUser {
    private String id;
    private String name;
    private String avatar;

    public User(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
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
}
