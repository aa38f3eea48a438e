package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Contribution ranking of the room (type 364). top1Info is the first-placed user, whose entry the
 * room plays as an effect.
 */
public class ChatContributeRankInfo extends BaseChatText {
    public ChatContributeTopInfo top1Info;

    /**
     * Without a first-placed user there is nothing to show and the message is dropped.
     */
    @Override
    protected boolean parse(JSONObject obj) {
        JSONObject top1 = obj.optJSONObject("top1Info");
        if (top1 == null) {
            return false;
        }
        top1Info = JSONUtils.fromJson(ChatContributeTopInfo.class, top1.toString());
        return top1Info != null;
    }
}
