package com.prinono.zego.bean;

import android.text.TextUtils;

/**
 * The page that a room (party room) shows over itself, from a sync pull: whether the room plays
 * (iswan 1) and the page's address.
 */
public class RoomH5Bean {

    private int iswan;
    private String default_url;

    public int getIswan() {
        return iswan;
    }

    public String getDefault_url() {
        return default_url;
    }

    public void setDefault_url(String default_url) {
        this.default_url = default_url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(default_url);
    }

    @Override
    public String toString() {
        return "RoomH5Bean{iswan=" + iswan + ", default_url='" + default_url + "'}";
    }
}
