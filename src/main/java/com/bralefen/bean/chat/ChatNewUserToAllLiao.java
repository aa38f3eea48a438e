/*
 * Turns a broadcast about a user into plain text: if the sender is the current user, text is "你"
 * plus "sender_content" and isMe is true; otherwise it is the sender's verified name plus
 * "others_content". The author is cleared in both cases, so no author spans are built, and parse
 * returns true even when no sender was parsed.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class ChatNewUserToAllLiao  extends ChatMsg
{
    public boolean isMe = false;

    @Override
    protected boolean parse(JSONObject json) {
        try {
            String senderContent = json.optString("sender_content");
            String othersContent = json.optString("others_content");
            this.mAuthorBean = ChatJsonUtils.parseAuchorBean(json.optJSONObject("sender"));
            if (null != this.mAuthorBean) {
                // The uid is compared by value with TextUtils.equals, so two null ids also count
                // as a match.
                if (TextUtils.equals(this.mAuthorBean.uid, UserUtilsLite.getUserId())) {
                    this.text = "你" + senderContent;
                    this.isMe = true;
                    this.mAuthorBean = null;
                } else {
                    this.isMe = false;
                    this.text = this.mAuthorBean.getVerifiedName() + othersContent;
                    this.mAuthorBean = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
