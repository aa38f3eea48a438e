/*
 * Parses an earnings message of type 29 into a balance and the anchor and audience texts. A
 * share_heart action marks it as a shared-heart earning and takes the sender as mAuthorBean. Any
 * other action requires both texts to be non-empty, or parse returns false.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEarnings extends BaseChatText {

    public long balance;
    public String anchorDescribe;
    public String audienceDescribe;
    public boolean isShareEarnings;//是否为分享礼物收入红心的收益

    public ChatEarnings() {

    }

    @Override
    protected boolean parse(JSONObject data) {
        if (type != 29) {
            return false;
        }
        balance = data.optInt("balance");
        anchorDescribe = data.optString("anchor_describe");
        audienceDescribe = data.optString("audience_describe");

        //为主播分享礼物得到的红心收益
        String action = data.optString("action");

        // parseAuchorBean can throw JSONException; it is printed and parse still returns true.
        try{
            if(TextUtils.equals(action, "share_heart")){
                isShareEarnings = true;
                JSONObject senderObj = data.optJSONObject("sender");
                if(senderObj != null){
                    mAuthorBean = ChatJsonUtils.parseAuchorBean(senderObj);
                }
            }else {
                isShareEarnings = false;
                if (TextUtils.isEmpty(anchorDescribe) || TextUtils.isEmpty(audienceDescribe)) {
                    return false;
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        return true;
    }
}
