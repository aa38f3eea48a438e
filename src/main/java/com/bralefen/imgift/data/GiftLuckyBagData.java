package com.bralefen.imgift.data;

import android.view.View;

public class GiftLuckyBagData extends BaseGiftData{
    public String feedId;
    public String authorUid;
    /**
     * Starts hidden; the manager sets VISIBLE only when the selected gift is a lucky bag gift.
     */
    public int visibility = View.GONE;
}
