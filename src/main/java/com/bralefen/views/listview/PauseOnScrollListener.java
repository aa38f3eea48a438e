package com.bralefen.views.listview;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

/**
 * Pauses the image requests of the list's screen while it scrolls (pauseOnScroll) or flings
 * (pauseOnFling), and resumes them when it comes to rest.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean pause = (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling);
        if (pause) {
            Glide.with(view).pauseRequests();
        } else if (scrollState == SCROLL_STATE_IDLE) {
            Glide.with(view).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
