package com.bralefen.bean.chat;

/**
 * First-placed user of a contribution ranking: name, avatar, the effect file to play and the
 * line shown with it.
 */
public class ChatContributeTopInfo {
    public String nickname;
    public String avatar;
    public String resourceUrl;
    public String specialEffectsMsg;

    @Override
    public String toString() {
        return "ChatContributeTopInfo{nickname='" + nickname + "', avatar='" + avatar + "', resourceUrl='"
                + resourceUrl + "', specialEffectsMsg='" + specialEffectsMsg + "'}";
    }
}
