/*
 * Holds the lucky bag view's state: feed and author ids, the selected gift, and whether to show it
 * (hidden by default).
 */
package com.bralefen.imgift.data;

import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;

public class GiftLuckyBagData extends BaseGiftData{
    public String feedId;
    public String authorUid;
    public String liveId;
    public GiftModel giftModel;
    public int multiMode;
    public int visibility = View.GONE;
}
