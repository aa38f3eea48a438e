package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.detail.view.ScrollController;

/**
 * The rooms' pager, paged by vertical swipes (a swipe's x and y are swapped for the pager). The room
 * turns its paging off while it drags, and hands it the finish view while that shows: a swipe that
 * starts on the finish view does not page.
 */
public class VerticalViewPager extends ViewPager implements ScrollController {
    private boolean scrollEnabled = true;
    private boolean touchReleased = true;
    private View finishView;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public void setTouchReleased(boolean released) {
        touchReleased = released;
    }

    public void setFinishView(View finishView) {
        this.finishView = finishView;
    }

    private boolean canPage(MotionEvent ev) {
        if (!scrollEnabled || !touchReleased) {
            return false;
        }
        return finishView == null || finishView.getVisibility() != VISIBLE
                || ev.getY() < finishView.getTop() || ev.getY() > finishView.getBottom();
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float x = height == 0 ? 0 : ev.getY() / height * width;
        float y = width == 0 ? 0 : ev.getX() / width * height;
        ev.setLocation(x, y);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPage(ev)) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPage(ev)) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }
}
