package com.bralefen.imgift.data;

import com.bralefen.detail.gift.model.GiftModel;

/** State of the gift title bar: the gift it describes and the feed and anchor it is shown for. */
public class GiftTitleData extends BaseGiftData {
    public GiftModel giftModel;
    public String feedId;
    public String authorId;
    public String liveAuthorUid;
}
