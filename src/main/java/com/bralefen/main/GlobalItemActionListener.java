package com.bralefen.main;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.user.net.UserNetHelper;

/** A row's action button follows the feed's author. */
class GlobalItemActionListener implements GlobalFeedAdapter.OnItemActionListener {
    private final GlobalFragment fragment;

    GlobalItemActionListener(GlobalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAction(BaseFeed feed) {
        if (feed instanceof BaseFocusFeed && ((BaseFocusFeed) feed).author != null) {
            UserNetHelper.followUser(((BaseFocusFeed) feed).author.uid, feed.relateid);
        }
    }
}
