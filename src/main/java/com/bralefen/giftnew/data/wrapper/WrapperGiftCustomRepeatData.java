package com.bralefen.giftnew.data.wrapper;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;

/** A custom repeat preset picked on the send button, with the gift it applies to. */
public class WrapperGiftCustomRepeatData {
    public GiftCustomRepeatBean giftCustomRepeatBean;
    public GiftModel selectGiftBean;

    public WrapperGiftCustomRepeatData(GiftCustomRepeatBean giftCustomRepeatBean, GiftModel selectGiftBean) {
        this.giftCustomRepeatBean = giftCustomRepeatBean;
        this.selectGiftBean = selectGiftBean;
    }
}
