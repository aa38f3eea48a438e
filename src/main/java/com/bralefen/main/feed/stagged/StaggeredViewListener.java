package com.bralefen.main.feed.stagged;

import android.view.View;

import com.bralefen.bean.feed.BaseFocusFeed;

/** Written for the build: the first commit lacks it. Told when a staggered list's feed is tapped. */
public interface StaggeredViewListener {
    void onFeedClick(View view, BaseFocusFeed feed);
}
