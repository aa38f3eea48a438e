package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** An image clipped to a circle (a RoundedImageView with no corner radius). */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius(-1f);
    }

    /** A circle of this diameter in pixels. */
    public CircleImageView(Context context, int size) {
        this(context, (AttributeSet) null);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setScaleType(ScaleType.CENTER_CROP);
    }
}
