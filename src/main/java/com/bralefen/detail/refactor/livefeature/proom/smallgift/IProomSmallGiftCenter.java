package com.bralefen.detail.refactor.livefeature.proom.smallgift;

/**
 * Where a party room's small gifts are played (written from LivePRoomBase, which is one): the
 * seat covers by user, the room's small-gift layer and the height of its gift area.
 */
public interface IProomSmallGiftCenter {

    IProomSmallGiftContainer getSmallGiftContainer();

    IProomVideoCover getVideoCover(String uid);

    boolean hasVideoCover(String uid);

    int getGiftRootHeight();
}
