package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The combo number shown over a gift being sent; its callers set its typeface and text.
 */
public class GiftMultiplyView extends TextView {

    public GiftMultiplyView(Context context) {
        super(context);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
