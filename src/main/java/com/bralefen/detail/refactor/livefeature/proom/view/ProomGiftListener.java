package com.bralefen.detail.refactor.livefeature.proom.view;

import com.bralefen.bean.AuchorBean;

/**
 * What a party room hears of a gift sent from the room's gift bar: the receiver, the gift and the
 * count (written from LivePRoomBase, which sets it on GiftGroup).
 */
public interface ProomGiftListener {

    void onGiftSent(AuchorBean receiver, String giftId, int count);
}
