package com.bralefen.imgift.data;

import com.bralefen.detail.gift.model.GiftModel;

/** State of the gift panel's exp views: the picked gift, the count of its repeat and whether the panel shows. */
public class GiftExpData extends BaseGiftData {
    public GiftModel selectedGift;
    public long repeatNumber = 1L;
    public boolean giftViewShowing;
}
