package com.bralefen.detail.refactor.livefeature.proom.bean;

/**
 * A guest or manager of a party room, as a room message carries it (read with Gson).
 * (Written from another list with only what the room chat beans need.)
 */
public class PRoomAuthorBean {

    public String uid;

    public String getUid() {
        return uid;
    }
}
