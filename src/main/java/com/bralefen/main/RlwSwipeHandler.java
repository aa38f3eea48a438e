package com.bralefen.main;

import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * The pull-to-refresh of a list wrapper: when the wrapper's refresh ends it takes the pull layout
 * it was made with out of its refreshing state.
 */
public class RlwSwipeHandler implements SwipeTrigger {

    private final View refreshLayout;

    public RlwSwipeHandler(View refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        if (refreshLayout instanceof SwipeToLoadLayout) {
            ((SwipeToLoadLayout) refreshLayout).setRefreshing(false);
        }
    }

    @Override
    public void onReset() {
    }
}
