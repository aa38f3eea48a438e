package com.bralefen.detail.gift;

import android.content.Context;

/**
 * Gift cell of a battle category (display mode 3) in landscape. It binds, selects and blinks like the plain gift cell; the gift grid
 * creates it by its view type.
 */
public class GiftBattleLandItemView extends GiftItemView {

    public GiftBattleLandItemView(Context context) {
        super(context);
    }
}
