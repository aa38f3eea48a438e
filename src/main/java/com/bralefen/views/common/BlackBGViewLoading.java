package com.bralefen.views.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** The loading view on a black background, for dark screens. */
public class BlackBGViewLoading extends ViewLoading {

    public BlackBGViewLoading(Context context) {
        this(context, null);
    }

    public BlackBGViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }
}
