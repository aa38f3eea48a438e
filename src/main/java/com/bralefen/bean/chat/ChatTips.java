/*
 * Chat bean whose parseExtends branches on typeId. Type 73 reads position and needs non-empty
 * inherited text. Type 80 reads send_gift_rank and needs a parsed sender. Any other typeId returns
 * false.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTips extends BaseChat {

    public AuchorBean mAuchorBean;

    public int position;

    public int send_gift_rank;

    public int rank;


    @Override
    public boolean parseExtends(int typeId, JSONObject jsonObject) {
        switch (typeId) {
            case 73: {
                // position is stored even when empty text then makes the method return false.
                position = jsonObject.optInt("position");
                if (!TextUtils.isEmpty(text)) {
                    return true;
                }
                break;
            }
            case 80: {
                send_gift_rank = jsonObject.optInt("send_gift_rank");
                JSONObject explore = jsonObject.optJSONObject("sender");
                if (explore != null) {
                    try {
                        mAuchorBean = ChatJsonUtils.parseAuchorBean(explore);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mAuchorBean != null) {
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
