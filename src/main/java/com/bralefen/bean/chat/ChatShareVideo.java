/*
 * Chat bean whose parseExtends reads videoid, url and coverurl as strings, with "" for a missing
 * key, and reads the sender from the nested "sender" object.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareVideo extends BaseChat {

    public AuchorBean mAuchorBean;

    public AuchorBean receiver;

    public String videoid;

    public String coverurl;

    public String url;
    @Override
    public boolean parseExtends(int typeId, JSONObject jsonObject) {
        try {

            videoid = jsonObject.optString("videoid");
            url = jsonObject.optString("url");
            coverurl = jsonObject.optString("coverurl");
            JSONObject senderObj = jsonObject.optJSONObject("sender");
            if (senderObj != null) {
                mAuchorBean = ChatJsonUtils.parseAuchorBean(senderObj);
            }
            // Accepted only when there is a sender and a non-empty cover URL; videoid and url may
            // be empty.
            if (mAuchorBean != null && !TextUtils.isEmpty(coverurl)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
