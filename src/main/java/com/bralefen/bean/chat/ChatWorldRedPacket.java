/*
 * Turns a world red packet chat message into a WorldRedPacketItemBean by converting the whole chat
 * JSON object. parse returns false to reject the message.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;

import org.json.JSONObject;

public class ChatWorldRedPacket extends BaseChatText {

    public WorldRedPacketItemBean worldRedPacket;

    @Override
    protected boolean parse(JSONObject chatJSONObject) {
        // only the two world red packet message types are accepted
        if (type != 145 && type != 146) {
            return false;
        }
        // The full message JSON, not a nested object, is handed to the converter, and a null
        // result rejects the message.
        worldRedPacket = (WorldRedPacketItemBean) JSONUtils.fromJson(WorldRedPacketItemBean.class, chatJSONObject.toString());
        if (worldRedPacket == null){
            return false;
        }
        return true;
    }
}
