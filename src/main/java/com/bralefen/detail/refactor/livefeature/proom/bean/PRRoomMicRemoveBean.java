package com.bralefen.detail.refactor.livefeature.proom.bean;

/**
 * A party room's push that takes a user off the mic (type 175): the link it belongs to, the guest
 * and the server's toast, as PRoomLinkBean carries them.
 */
public class PRRoomMicRemoveBean extends PRoomLinkBean {
}
