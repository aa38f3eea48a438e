package com.bralefen.knightgroup.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.main.RlwSwipeHandler;
import com.bralefen.main.feed.RecyclerListViewWrapper;

/** The knight group's list wrapper: its pull layout, and the swipe handler told when a refresh ends. */
public class KnightGroupBaseRecyclerViewWrapper<H, F> extends RecyclerListViewWrapper<H, F> {

    public KnightGroupBaseRecyclerViewWrapper(Context context) {
        super(context);
    }

    public KnightGroupBaseRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pull-to-refresh layout around the list. */
    public View getRefreshLayout() {
        return getSwipeLayout();
    }

    public void setSwipeHandler(RlwSwipeHandler handler) {
        setSwipeTrigger(handler);
    }
}
