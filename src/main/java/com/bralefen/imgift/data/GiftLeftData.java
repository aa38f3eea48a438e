package com.bralefen.imgift.data;

import com.bralefen.detail.gift.model.GiftModel;

/** State of the view left of the gift list: the selected gift, the platform, and whether it shows. */
public class GiftLeftData extends BaseGiftData {
    public GiftModel selectedGift;
    public int platform;
    public boolean visible;
}
