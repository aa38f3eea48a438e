package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.GeoInfo;

import org.json.JSONObject;

/**
 * The AR red packet's push (type 179: the host sends packets, 180: their state changes), also
 * carried by the room's sync topic "ar_red_packet_sync": status 2 while packets can be caught.
 */
public class ChatARRedPacket extends BaseChat {
    public String red_packet_id;
    public String schedule_id;
    public String author_uid;
    public int status;
    public GeoInfo geo_info;

    @Override
    public boolean parseExtends(int msgType, JSONObject json) {
        if (json == null) {
            return false;
        }
        ChatARRedPacket parsed = JSONUtils.fromJson(ChatARRedPacket.class, json.toString());
        if (parsed == null) {
            return false;
        }
        red_packet_id = parsed.red_packet_id;
        schedule_id = parsed.schedule_id;
        author_uid = parsed.author_uid;
        status = parsed.status;
        geo_info = parsed.geo_info;
        return true;
    }

    @Override
    public String toString() {
        return "ChatARRedPacket{red_packet_id=" + red_packet_id + ", schedule_id=" + schedule_id
                + ", author_uid=" + author_uid + ", status=" + status + "}";
    }
}
