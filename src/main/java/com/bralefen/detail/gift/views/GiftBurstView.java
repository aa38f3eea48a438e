package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The round repeat button of the landscape gift bar; it shows the run's countdown in tenths of a second. */
public class GiftBurstView extends TextView {

    public GiftBurstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCountdownText(String text) {
        setText(text);
    }
}
