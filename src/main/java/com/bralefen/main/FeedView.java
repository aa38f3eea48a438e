package com.bralefen.main;

import com.bralefen.bean.feed.BaseFeed;

/** A view that shows one feed, and hands it out to whoever looks at the view. */
public interface FeedView {
    BaseFeed getFeed();
}
