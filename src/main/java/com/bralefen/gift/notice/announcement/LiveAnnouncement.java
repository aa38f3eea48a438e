package com.bralefen.gift.notice.announcement;

/**
 * The room notice of a live room as the chat push and the "room_notice" sync value carry it.
 */
public class LiveAnnouncement {
    public String liveid;
    public String authorid;
    public int type;
    public String notice;
    public int version;
}
