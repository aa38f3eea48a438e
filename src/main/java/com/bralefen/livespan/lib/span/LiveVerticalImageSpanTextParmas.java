/*
 * Holds the style of one text entry drawn over an image span: the text, colour, pixel size, fake
 * bold, typeface, and the fractions of the image width that bound where the text is centred. Each
 * setter returns this so calls can be chained. The only constructor sets every field through those
 * setters, so the field defaults are always replaced.
 */
package com.bralefen.livespan.lib.span;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.bralefen.utils.DisplayUtils;

public class LiveVerticalImageSpanTextParmas {
    public static final int defaultColor = Color.parseColor("#ffffff");
    public String text;
    public int color = defaultColor;
    /**
     * Measured in pixels, because setTextSize converts from dp.
     */
    public int textSize =10;
    public boolean fakeBold = false;
    /**
     * A null typeface makes the drawing code fall back to the default bold face.
     */
    public Typeface typeface = null;
    /**
     * Fraction of the image width excluded on the left before the text is centred; rightRatio does
     * the same on the right.
     */
    public float leftRatio = 0.32f;
    public float rightRatio = 0.0f;

    public LiveVerticalImageSpanTextParmas(Context context, String text, int color, float textSize, boolean fakeBold, float leftRatio, float rightRatio, Typeface typeface) {
        setText(text).
                setColor(color).
                setTextSize(context, textSize).
                setFakeBold(fakeBold).
                setLeftRatio(leftRatio).
                setRightRatio(rightRatio).
                setTypeface(typeface);
    }

    public LiveVerticalImageSpanTextParmas setColor(int color) {
        this.color = color;
        return this;
    }

    public LiveVerticalImageSpanTextParmas setTextSize(Context context, float textSize) {
        // Converts dp to pixels and truncates to int. Example: 12dp at density 2.0 becomes 24.
        this.textSize = (int) DisplayUtils.dpToPxFloat(context, textSize);
        return this;
    }

    public LiveVerticalImageSpanTextParmas setFakeBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
        return this;
    }

    public LiveVerticalImageSpanTextParmas setText(String text) {
        this.text = text;
        return this;
    }

    public LiveVerticalImageSpanTextParmas setLeftRatio(float leftRatio) {
        this.leftRatio = leftRatio;
        return this;
    }

    public LiveVerticalImageSpanTextParmas setRightRatio(float rightRatio) {
        this.rightRatio = rightRatio;
        return this;
    }

    public LiveVerticalImageSpanTextParmas setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }
}
