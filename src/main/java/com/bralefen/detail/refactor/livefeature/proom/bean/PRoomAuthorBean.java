package com.bralefen.detail.refactor.livefeature.proom.bean;

/**
 * A guest or manager of a party room, as a room message carries it (read with Gson).
 * (Written from another list with only what the room chat beans need.)
 */
public class PRoomAuthorBean {

    public String uid;
    public String avatar;
    public String nickname;
    /** The user's line under the name; empty shows none. */
    public String label;
    /** The category tag of the user's live. */
    public String live_cate;
    /** On the mic now (the list's first user). */
    public boolean micon;
    /** When the user queued, in seconds; 0 for unknown. */
    public long starttime;
    /** The user's mic (link) id, which cancelling takes. */
    public String micId;

    public String getLabel() {
        return label;
    }

    public String getUid() {
        return uid;
    }

    /** The user as the room's anchor views take one (uid, avatar, name). */
    public com.bralefen.bean.AuchorBean toAuchorBean() {
        com.bralefen.bean.AuchorBean anchor = new com.bralefen.bean.AuchorBean();
        anchor.uid = uid;
        anchor.avatar = avatar;
        anchor.nickname = nickname;
        return anchor;
    }
}
