package com.bralefen.detail.gift;

import android.content.Context;

/**
 * Gift cell of a PK free gift, whose progress the grid refreshes. It binds, selects and blinks like the plain gift cell; the gift grid
 * creates it by its view type.
 */
public class GiftProgressItemView extends GiftItemView {

    public GiftProgressItemView(Context context) {
        super(context);
    }
}
