/*
 * Copies "uid" and "nickname" from the message JSON, and returns true whether or not either value
 * is empty.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChatPRoomBroadcastBean extends BaseChat {

    public String uid;
    public String nickname;

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickname)) {
            return true;
        }
        return true;
    }
}
