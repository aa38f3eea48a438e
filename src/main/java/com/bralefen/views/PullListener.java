package com.bralefen.views;

/** Told by PullScrollView when a pull has been let go and the content is back in place. */
public interface PullListener {
    void onPullComplete();
}
