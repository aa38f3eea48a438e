package com.bralefen.main;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.home.data.FeedManager;

/** A row's more button takes the feed out of the list (not interested). */
class GlobalItemMoreListener implements GlobalFeedAdapter.OnItemMoreListener {
    private final GlobalFragment fragment;

    GlobalItemMoreListener(GlobalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMore(BaseFeed feed) {
        FeedManager.getInstance().remove(feed);
        fragment.adapter.setData(FeedManager.getInstance().getFeeds());
    }
}
