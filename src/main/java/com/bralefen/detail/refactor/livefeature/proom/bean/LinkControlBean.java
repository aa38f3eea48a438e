package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;

/**
 * One linked seat of a party room as its controls see it: whose seat it is (uid) on which link and
 * room, its audio/video flags and mode, whether it is the host's seat, and how it is shown (live,
 * video or audio only, zoomable, enlarged). The signed-in user controls their own seat.
 */
public class LinkControlBean {

    public String uid;
    public String linkid;
    public String liveid;
    public String proomId;
    public int flags;
    public String mode;
    public boolean live;
    public boolean video;
    public boolean radio;
    public boolean zoomable;
    public boolean bigger;
    public boolean hostRole;

    public void setUserId(String uid) {
        this.uid = uid;
    }

    public void setLinkId(String linkid) {
        this.linkid = linkid;
    }

    public void setLiveId(String liveid) {
        this.liveid = liveid;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setHostRole(boolean hostRole) {
        this.hostRole = hostRole;
    }

    public boolean isHostRole() {
        return hostRole;
    }

    /** The seat is the signed-in user's own. */
    public boolean canControl() {
        return !TextUtils.isEmpty(uid) && TextUtils.equals(uid, UserUtilsLite.getUserId());
    }
}
