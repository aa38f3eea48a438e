package com.bralefen.detail.refactor.livefeature.proom.smallgift;

/**
 * The party room's layer over the seats (R.id.proom_smallgift_container) that its small gifts
 * belong to (written from LivePRoomBase, which looks it up and hands it on as the center's).
 */
public interface IProomSmallGiftContainer {
}
