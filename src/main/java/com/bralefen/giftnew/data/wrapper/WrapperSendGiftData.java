package com.bralefen.giftnew.data.wrapper;

import com.bralefen.detail.gift.model.GiftModel;

import org.json.JSONObject;

/** A gift that was sent, with the extra JSON (repeat id and number, custom repeat) it went out with. */
public class WrapperSendGiftData {
    public GiftModel giftModel;
    public JSONObject relative;

    public WrapperSendGiftData(GiftModel giftModel, JSONObject relative) {
        this.giftModel = giftModel;
        this.relative = relative;
    }
}
