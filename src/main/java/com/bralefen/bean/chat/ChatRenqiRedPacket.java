/*
 * Converts the whole message JSON into RenqiRedPacketInfo and returns false for null json or any
 * exception.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.RenqiRedPacketInfo;

import org.json.JSONObject;

public class ChatRenqiRedPacket extends BaseChat {

    public RenqiRedPacketInfo renqiRedPacketInfo;

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        if (json != null) {
            try {
                renqiRedPacketInfo = JSONUtils.fromJson(RenqiRedPacketInfo.class, json.toString());
                // Remaining time is end minus now, for example endTimestamp 1000 and nowTimestamp
                // 940 give 60. A null conversion result throws here and leads to false.
                renqiRedPacketInfo.leftTime = renqiRedPacketInfo.endTimestamp - renqiRedPacketInfo.nowTimestamp;
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
