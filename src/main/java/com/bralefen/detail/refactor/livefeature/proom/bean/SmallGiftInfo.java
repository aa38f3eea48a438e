package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.chat.ChatGift;

/**
 * A small gift of a party room waiting to be played over a seat: the gift message as the room
 * received it.
 */
public class SmallGiftInfo {
    public final ChatGift gift;

    public SmallGiftInfo(ChatGift gift) {
        this.gift = gift;
    }
}
