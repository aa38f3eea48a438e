/*
 * A RelativeLayout that slides its content vertically with a decelerating Scroller. show and hide
 * start a scroll, and computeScroll moves the content one step per frame until the Scroller
 * finishes. The show and hide durations can be changed with the setters.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MenuRelativeLayout extends RelativeLayout{
    private Scroller scroller;
    private int showDuration = 300;
    private int hideDuration = 200;

    public MenuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public MenuRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void initScroller(Context context) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        scroller = new Scroller(context, interpolator);
    }

    public void show() {
            // Posting the work defers it until after layout, so getHeight returns the real height.
            post(new Runnable() {
                @Override
                public void run() {
                    // For example, with a height of 400 the content starts at scrollY -400, drawn
                    // one full height lower, and the 400 passed to startScroll is a distance, so
                    // the scroll ends at 0.
                    int startY = -getHeight();
                    int endY = getHeight();
                    scrollTo(0, startY);
                    animateScroll(startY, endY, showDuration);
                }
            });
    }

    public void hide() {
        // Scrolls from 0 by a distance of minus the height, ending with the content pushed one
        // full height down.
        animateScroll(0, -getHeight(), hideDuration);
    }

    public void setHideDuration(int hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    public void animateScroll(int startY, int endY, int duration) {
        // Scroller.startScroll takes distances, not end points, so endY is added to startY to get
        // the final position.
        scroller.startScroll(0, startY, 0, endY, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called during drawing. While the Scroller is still running, this applies its current
        // position and requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
