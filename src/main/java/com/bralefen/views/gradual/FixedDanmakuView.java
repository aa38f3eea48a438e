package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The room's fixed line for prop danmaku: it shows one danmaku at a time, set by DanmakuManager.
 */
public class FixedDanmakuView extends AppCompatTextView {
    public FixedDanmakuView(Context context) {
        this(context, null);
    }

    public FixedDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDanmaku(CharSequence text) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void hideDanmaku() {
        setText(null);
        setVisibility(GONE);
    }
}
