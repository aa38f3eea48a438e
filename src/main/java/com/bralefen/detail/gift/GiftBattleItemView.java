package com.bralefen.detail.gift;

import android.content.Context;

/**
 * Gift cell of a battle category (display mode 3) in portrait, three to a row. It binds, selects and blinks like the plain gift cell; the gift grid
 * creates it by its view type.
 */
public class GiftBattleItemView extends GiftItemView {

    public GiftBattleItemView(Context context) {
        super(context);
    }
}
