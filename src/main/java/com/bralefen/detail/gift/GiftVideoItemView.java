package com.bralefen.detail.gift;

import android.content.Context;

/**
 * Gift cell of the video-call gift panel. It binds, selects and blinks like the plain gift cell; the gift grid
 * creates it by its view type.
 */
public class GiftVideoItemView extends GiftItemView {

    public GiftVideoItemView(Context context) {
        super(context);
    }
}
