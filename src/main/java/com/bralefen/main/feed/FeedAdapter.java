package com.bralefen.main.feed;

import com.bralefen.bean.feed.BaseFeed;

/**
 * Written for the build: the first commit lacks it. The row type of a feed in the feed lists: the
 * feed's own type (a forwarded feed's is its origin's).
 */
public class FeedAdapter {

    public static int getViewType(BaseFeed feed) {
        if (feed instanceof com.bralefen.bean.feed.BaseFocusFeed) {
            return ((com.bralefen.bean.feed.BaseFocusFeed) feed).getRealType();
        }
        return feed.type;
    }
}
