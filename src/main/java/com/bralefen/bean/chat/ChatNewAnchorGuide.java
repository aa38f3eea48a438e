package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guide line for a new host (type 196), naming the host it is about.
 */
public class ChatNewAnchorGuide extends BaseChatText {

    /**
     * Like the other guide lines, the message is dropped when it names no user.
     */
    @Override
    protected boolean parse(JSONObject obj) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(obj);
            if (mAuthorBean != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
