package com.bralefen.bean.chat;

import org.json.JSONObject;

/**
 * The room's local notice (type -106) that invites a new follower into the anchor's fans group;
 * it carries the anchor's avatar and is put into the chat list by the room, not parsed from a push.
 */
public class FansGroupNoticeChat extends BaseChatText {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    protected boolean parse(JSONObject json) {
        avatar = json == null ? null : json.optString("avatar");
        return true;
    }
}
