package com.bralefen.gift.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The combo number shown over a gift being sent; its callers set its typeface and text, or the
 * number through setMultiplyNumber, drawn with the span given to setNumberSizeSpan.
 */
public class GiftMultiplyView extends TextView {

    private RelativeSizeSpan numberSizeSpan;

    public GiftMultiplyView(Context context) {
        super(context);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftMultiplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumberSizeSpan(RelativeSizeSpan span) {
        numberSizeSpan = span;
    }

    public void setMultiplyNumber(int number) {
        SpannableString text = new SpannableString(String.valueOf(number));
        if (numberSizeSpan != null) {
            text.setSpan(numberSizeSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
