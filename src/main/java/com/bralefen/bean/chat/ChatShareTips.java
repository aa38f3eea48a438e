/*
 * Chat text bean whose parse reads the author from the top-level JSON object rather than a nested
 * key, succeeding only when that author is built.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareTips extends BaseChatText {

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
