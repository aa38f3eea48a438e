package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's permission in a party room, as the room's permission request answers it
 * ({@code data}: {"role": 0..3, "queue": bool, "video": bool, "host_link": bool, "guest_link": bool}).
 * The role decides who may manage the room: the owner and the managers may change the settings,
 * control guests and manage link requests; a link manager may only manage link requests. The flags
 * say what the room allows the user: queueing for a seat, applying with video, and linking as host
 * or as guest. A null permission allows nothing.
 */
public class PRoomPermission {

    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_LINK_MANAGER = 1;
    public static final int ROLE_MANAGER = 2;
    public static final int ROLE_OWNER = 3;

    public int role = ROLE_NORMAL;
    public boolean queue;
    public boolean video;
    public boolean hostLink;
    public boolean guestLink;

    public PRoomPermission() {
    }

    /** Reads the answer's data; an answer without data or with unreadable data leaves all unset. */
    public void parse(BaseBean bean) {
        role = ROLE_NORMAL;
        queue = false;
        video = false;
        hostLink = false;
        guestLink = false;
        if (bean == null || TextUtils.isEmpty(bean.data)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(bean.data);
            role = data.optInt("role", ROLE_NORMAL);
            queue = data.optBoolean("queue");
            video = data.optBoolean("video");
            hostLink = data.optBoolean("host_link");
            guestLink = data.optBoolean("guest_link");
        } catch (JSONException e) {
            role = ROLE_NORMAL;
        }
    }

    public void updateFrom(BaseBean bean) {
        parse(bean);
    }

    public static boolean isOwner(PRoomPermission permission) {
        return permission != null && permission.role == ROLE_OWNER;
    }

    /** A manager named by the owner; the owner is not counted here. */
    public static boolean isManager(PRoomPermission permission) {
        return permission != null && permission.role == ROLE_MANAGER;
    }

    /** The owner or a manager. */
    public static boolean isAdmin(PRoomPermission permission) {
        return isOwner(permission) || isManager(permission);
    }

    /** Any role above a normal member. */
    public static boolean hasPermission(PRoomPermission permission) {
        return permission != null && permission.role > ROLE_NORMAL;
    }

    public static boolean isLinkManager(PRoomPermission permission) {
        return permission != null && permission.role == ROLE_LINK_MANAGER || isAdmin(permission);
    }

    public static boolean hasLinkManagePermission(PRoomPermission permission) {
        return isLinkManager(permission);
    }

    /** Muting guests and closing their seats. */
    public static boolean hasControlPermission(PRoomPermission permission) {
        return isAdmin(permission);
    }

    public static boolean canEditSetting(PRoomPermission permission) {
        return isAdmin(permission);
    }

    public static boolean canQueue(PRoomPermission permission) {
        return permission != null && permission.queue;
    }

    public static boolean canApplyVideo(PRoomPermission permission) {
        return permission != null && permission.video;
    }

    public static boolean isHostLinkAllowed(PRoomPermission permission) {
        return permission != null && permission.hostLink;
    }

    public static boolean isGuestLinkAllowed(PRoomPermission permission) {
        return permission != null && permission.guestLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PRoomPermission)) {
            return false;
        }
        PRoomPermission other = (PRoomPermission) o;
        return role == other.role && queue == other.queue && video == other.video
                && hostLink == other.hostLink && guestLink == other.guestLink;
    }

    @Override
    public int hashCode() {
        int h = role;
        h = 31 * h + (queue ? 1 : 0);
        h = 31 * h + (video ? 1 : 0);
        h = 31 * h + (hostLink ? 1 : 0);
        h = 31 * h + (guestLink ? 1 : 0);
        return h;
    }

    @Override
    public String toString() {
        return "PRoomPermission{role=" + role + ", queue=" + queue + ", video=" + video
                + ", hostLink=" + hostLink + ", guestLink=" + guestLink + '}';
    }
}
