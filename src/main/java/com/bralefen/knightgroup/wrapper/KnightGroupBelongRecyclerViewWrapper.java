package com.bralefen.knightgroup.wrapper;

import android.content.Context;
import android.util.AttributeSet;

/** The list of a knight group page (the card records) as its layout holds it. */
public class KnightGroupBelongRecyclerViewWrapper<H, F> extends KnightGroupBaseRecyclerViewWrapper<H, F> {

    public KnightGroupBelongRecyclerViewWrapper(Context context) {
        super(context);
    }

    public KnightGroupBelongRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
