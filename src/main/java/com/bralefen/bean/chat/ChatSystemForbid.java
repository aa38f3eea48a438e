package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system silenced a user in the room (type 41). The message text says why; the silenced user
 * comes in the extends object when the server names one.
 */
public class ChatSystemForbid extends BaseChatText {

    /**
     * The message is shown even without a named user.
     */
    @Override
    protected boolean parse(JSONObject obj) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
