package com.qihoo.qchat.model;

import android.text.TextUtils;

import com.bralefen.bean.comment.GiftBean;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;

import org.json.JSONObject;

/**
 * A gift sent in a group: the gift (parsed like a chat gift) and the user it was sent to
 * ("receiver": user_id, name, avatar). getMessage gives the content as stored.
 */
public class GiftMessageBody extends MessageBody {

    private final String message;
    private GiftBean giftBean;
    private BizUser receiver;

    public GiftMessageBody(String message) {
        this.message = message;
        giftBean = MessageUtils.getGiftBeanF(message);
        try {
            JSONObject json = new JSONObject(message).optJSONObject("receiver");
            if (json != null && !TextUtils.isEmpty(json.optString("user_id"))) {
                receiver = new BizUser();
                receiver.setId(CommonUtils.str2long(json.optString("user_id")));
                receiver.setNickname(json.optString("name"));
                receiver.setAvatar(json.optString("avatar"));
            }
        } catch (Throwable e) {
        }
    }

    public String getMessage() {
        return message;
    }

    public GiftBean getGiftBean() {
        return giftBean;
    }

    public BizUser getReceiver() {
        return receiver;
    }

    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
