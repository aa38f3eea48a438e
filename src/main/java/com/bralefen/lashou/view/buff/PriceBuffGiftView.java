package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The room's running price buff: shown while BuffGiftManager has a buff, with the buff's time
 * left, hidden when it ends.
 */
public class PriceBuffGiftView extends FrameLayout {

    private final TextView countDownView;

    public PriceBuffGiftView(Context context) {
        this(context, null);
    }

    public PriceBuffGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countDownView = new TextView(context);
        addView(countDownView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void showBuff() {
        setVisibility(VISIBLE);
    }

    public void setCountDown(String text) {
        countDownView.setText(text);
    }

    public void hideBuff() {
        countDownView.setText("");
        setVisibility(GONE);
    }
}
