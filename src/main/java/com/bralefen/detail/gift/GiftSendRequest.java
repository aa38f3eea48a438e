package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;

/** One tap on the panel's send button: the panel and the custom count chosen for it, if any. */
public class GiftSendRequest {
    public final GiftView giftView;
    public final GiftCustomRepeatBean customRepeatBean;

    public GiftSendRequest(GiftView giftView, GiftCustomRepeatBean customRepeatBean) {
        this.giftView = giftView;
        this.customRepeatBean = customRepeatBean;
    }
}
