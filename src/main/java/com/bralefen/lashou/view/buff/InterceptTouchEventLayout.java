/*
 * A RelativeLayout that claims every touch event for itself instead of passing it on to its
 * children.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * InterceptTouchEventLayout
 * <p/>
 * 用于拦截touch事件
 *
 */
public class InterceptTouchEventLayout extends RelativeLayout {

    public InterceptTouchEventLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true already on ACTION_DOWN means children never receive the gesture; every event
     * of it goes to this layout's own onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
