package com.bralefen.push.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods a viewer's virtual image now uses in the room (written for the build from the room,
 * which hands the ids to its guard manager).
 */
public class PushVirtualUseNotice extends BasePushMessage {
    public List<String> goodsIds;

    @Override
    public void parse(JSONObject json) {
        JSONArray ids = json == null ? null : json.optJSONArray("goods_ids");
        if (ids == null) {
            return;
        }
        goodsIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            goodsIds.add(ids.optString(i));
        }
    }
}
