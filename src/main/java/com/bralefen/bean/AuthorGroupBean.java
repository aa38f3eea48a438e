package com.bralefen.bean;

/**
 * An anchor's group chat as group/getAuthorGroup lists it (data.groups, read with Gson): its
 * chat id (0 when the anchor has none yet), whether the user is in it, whether the user applied
 * today, and its name and avatar.
 */
public class AuthorGroupBean {
    private long gid;
    private boolean in;
    private boolean applied_today;
    private String name;
    private String avatar;

    public long getGid() {
        return gid;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    public boolean isApplied_today() {
        return applied_today;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
