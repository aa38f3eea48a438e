package com.bralefen.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The live room's container; while a child asks it to ignore touches it takes none of them from that child. */
public class LiveContainerLayout extends FrameLayout {
    private boolean ignoreTouch;

    public LiveContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !ignoreTouch && super.onInterceptTouchEvent(ev);
    }
}
