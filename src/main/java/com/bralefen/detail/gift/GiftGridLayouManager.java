package com.bralefen.detail.gift;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of a gift page: spanCount gifts per row, laid out vertically.
 */
public class GiftGridLayouManager extends GridLayoutManager {

    public GiftGridLayouManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
