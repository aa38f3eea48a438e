package com.bralefen.push.bean;

import org.json.JSONObject;

/**
 * Push telling the viewer that a virtual image (dress-up goods) was given to them in the room.
 */
public class PushVirtualReceiveNotify extends BasePushMessage {
    public String liveid;
    public String sender;
    public String goodsId;
    public String text;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        liveid = json.optString("liveid");
        sender = json.optString("sender");
        goodsId = json.optString("goods_id");
        text = json.optString("text");
    }
}
