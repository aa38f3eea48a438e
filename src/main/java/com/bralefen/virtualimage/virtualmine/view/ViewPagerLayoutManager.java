package com.bralefen.virtualimage.virtualmine.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A linear list that pages: when scrolling stops, the cell nearest the centre is the selected page. */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        default void onPageReleased(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    private OnPageChangeListener listener;
    private int currentPosition = RecyclerView.NO_POSITION;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition == RecyclerView.NO_POSITION ? 0 : currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int center = getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
        int nearest = RecyclerView.NO_POSITION;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int mid = getOrientation() == HORIZONTAL
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            if (Math.abs(mid - center) < best) {
                best = Math.abs(mid - center);
                nearest = getPosition(child);
            }
        }
        if (nearest == RecyclerView.NO_POSITION || nearest == currentPosition) {
            return;
        }
        int old = currentPosition;
        currentPosition = nearest;
        if (listener != null) {
            if (old != RecyclerView.NO_POSITION) {
                listener.onPageReleased(old);
            }
            listener.onPageSelected(nearest);
        }
    }
}
