package com.bralefen.bar.widget;

import android.view.MotionEvent;

/**
 * Told of every touch event that {@link BarUserViewPager} dispatches, before the pager handles it.
 */
public interface TouchEventListener {
    void onDispatchTouchEvent(MotionEvent motionEvent);
}
