package com.prinono.zego.bean;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.google.gson.JsonObject;

/**
 * One answer of the room sync pull (/sync/pull): the room it belongs to (key), the server time of
 * the pull (time), how often to pull again (callfreq, seconds) and the values per type in msg.
 * msg holds the types whose beans exist so far; the other types are added with their beans.
 * activity_icon, stream and battle_report_update_rank are read only for their presence, so they
 * stay JSON objects.
 */
public class SyncPullBean {

    public String key;
    public long time;
    public int callfreq;
    public MessageBean msg;

    public static class MessageBean {
        public H5WanBean h5_wan;
        public LinkCompatBean compat;
        public LiveAnnouncement room_notice;
        public PRoomLinkBean link_mic;
        public Lottery lottery_v2;
        public JsonObject activity_icon;
        public JsonObject stream;
        public JsonObject battle_report_update_rank;
        public com.bralefen.bean.chat.ChatARRedPacket ar_red_packet_sync;
    }

    /** The room's lottery; info.status 1 is a running lottery. */
    public static class Lottery {
        public LotteryInfo info;
    }

    public static class LotteryInfo {
        public int status;
    }

    /** The pull's answer as read (raw JSON), for the parts that hand it on as it came. */
    public transient String data;
}
