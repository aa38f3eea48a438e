package com.bralefen.live.layout.bean;

/**
 * One seat of a party room's link layout (an entry of the layout's "contents", read with Gson):
 * what the seat holds. (Written from its callers with only what they read.)
 */
public class ContentsBean {

    public ContentBean content;
    /** How the seat is shown: 3 video muted, 4 live, 5 paused (ProomVideoCoverView's cases). */
    public int type;
    public int flags;
    public String linkid;
    /** The seat's number as shown on an audio seat. */
    public String seat;
    public boolean host_role;
    public boolean show_video;
    public String avatar_circlr_color;
    public AvatarFrame avatar_frame;
    /** The index of the layout's detail (and video view) that the seat is shown in. */
    public int layout_index;

    public ContentBean getContent() {
        return content;
    }

    /** A seat holds a linked user when its content names an author. */
    public boolean hasLinkUser() {
        return content != null && content.getAuthor() != null;
    }

    public String getUserId() {
        return hasLinkUser() ? content.getAuthor().getUid() : null;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public String getLinkId() {
        return linkid;
    }

    public String getSeat() {
        return seat;
    }

    public boolean isHostRole() {
        return host_role;
    }

    public boolean isShowVideo() {
        return show_video;
    }

    public String getAvatar_circlr_color() {
        return avatar_circlr_color;
    }

    public AvatarFrame getAvatarFrame() {
        return avatar_frame;
    }

    public int getLayout_index() {
        return layout_index;
    }
}
