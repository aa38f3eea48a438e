package com.bralefen.bar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bar lobby's pager of user pages. Touch scrolling is blocked while a fling settles
 * (setCanTouchScroll), each item's resting scrollX is recorded, and every dispatched touch is told
 * to the listener first. pause/resume stop the pages' voices and let the current page play again.
 */
public class BarUserViewPager extends ViewPager {
    private boolean canTouchScroll = true;
    private final SparseIntArray itemScrollMap = new SparseIntArray();
    private TouchEventListener mDispatchTouchEventListener;

    public BarUserViewPager(Context context) {
        super(context);
    }

    public BarUserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouchScroll(boolean canTouchScroll) {
        this.canTouchScroll = canTouchScroll;
    }

    /** Locked while a fling settles: touches are consumed without moving the pager. */
    public boolean isLocked() {
        return !canTouchScroll;
    }

    public void setItemScrollMap(int item, int scrollX) {
        itemScrollMap.put(item, scrollX);
    }

    public int getItemScroll(int item) {
        return itemScrollMap.get(item, item * getWidth());
    }

    public void setMDispatchTouchEventListener(TouchEventListener listener) {
        this.mDispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchEventListener != null) {
            mDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canTouchScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouchScroll) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Stops the voice of every page (the lobby is paused). */
    public void pause() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof BarBaseUserHolder) {
                ((BarBaseUserHolder) child.getTag()).stopVoice();
            }
        }
    }

    /** Lets the current page play its voice again. */
    public void resume() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof BarBaseUserHolder) {
                BarBaseUserHolder holder = (BarBaseUserHolder) child.getTag();
                if (holder.getPosition() == getCurrentItem()) {
                    holder.autoPlayVoice();
                }
            }
        }
    }
}
