package com.bralefen.push.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push telling the room that a viewer put on virtual goods; the room's guard view shows them.
 */
public class PushVirtualUseNotice extends BasePushMessage {
    public String uid;
    public List<String> goodsIds;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        uid = json.optString("uid");
        JSONArray ids = json.optJSONArray("goods_ids");
        if (ids != null) {
            goodsIds = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                goodsIds.add(ids.optString(i));
            }
        }
    }
}
