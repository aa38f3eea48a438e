package com.bralefen.newuser.info;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A new user's count-down tip of the room: the bubble's text and how many seconds it stays.
 */
public class NewUserCountDownBean {
    public String bubbleText;
    public int bubbleSecond;

    /** Reads the tip from the room's activity data; false when it has no text. */
    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        bubbleText = data.optString("bubbleText");
        bubbleSecond = data.optInt("bubbleSecond");
        return !TextUtils.isEmpty(bubbleText);
    }
}
