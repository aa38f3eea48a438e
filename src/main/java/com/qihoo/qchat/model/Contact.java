package com.qihoo.qchat.model;

/**
 * Someone a chat message goes to or comes from: a user or a group, known by its id, with the
 * name and avatar to show. A group's name is its nickname.
 */
public class Contact {
    protected long id;
    protected String nickname;
    protected String avatar;

    public Contact() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
