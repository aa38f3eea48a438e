package com.prinono.zego.bean;

import com.bralefen.gift.notice.announcement.LiveAnnouncement;

/**
 * One answer of the room sync pull (/sync/pull): the room it belongs to (key), the server time of
 * the pull (time), how often to pull again (callfreq, seconds) and the values per type in msg.
 * msg holds the types whose beans exist so far; the other types are added with their beans.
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
    }
}
