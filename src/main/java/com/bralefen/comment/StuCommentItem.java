package com.bralefen.comment;

/** One comment of a live room's chat: who wrote it, what, in which room, and how it shows. */
public class StuCommentItem {
    public String uid;
    public String nickname;
    public String avatar;
    public String content;
    public String extra;
    public long time;
    public int level;
    public int roomId;
    public int type;
}
