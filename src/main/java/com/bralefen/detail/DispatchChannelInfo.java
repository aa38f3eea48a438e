package com.bralefen.detail;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.DispatchChannelFeed;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dispatch channel a live room was opened from (a channel card of the feed list): its name and
 * title and the lives of the channel, to which later pages are appended. getMore tells whether the
 * last page brought any live, so that more may follow.
 */
public class DispatchChannelInfo {

    private final String name;
    private final String title;
    private final List<LiveFeed> dispatchFeeds = new ArrayList<>();
    private boolean more = true;

    public DispatchChannelInfo(DispatchChannelFeed feed) {
        this.name = feed.channel;
        this.title = feed.title;
        if (feed.topicFeeds != null) {
            for (BaseFeed one : feed.topicFeeds) {
                if (one instanceof LiveFeed) {
                    dispatchFeeds.add((LiveFeed) one);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Adds a page of lives (append) or replaces the list with it; lives already in the list (same
     * relate id) are not added twice.
     */
    public void appendLiveList(List<LiveFeed> list, boolean append) {
        if (!append) {
            dispatchFeeds.clear();
        }
        int before = dispatchFeeds.size();
        if (list != null) {
            for (LiveFeed feed : list) {
                if (feed != null && !contains(feed.relateid)) {
                    dispatchFeeds.add(feed);
                }
            }
        }
        more = dispatchFeeds.size() > before;
    }

    private boolean contains(String relateId) {
        for (LiveFeed feed : dispatchFeeds) {
            if (relateId != null && relateId.equals(feed.relateid)) {
                return true;
            }
        }
        return false;
    }

    public List<LiveFeed> getDispatchFeeds() {
        return Collections.unmodifiableList(dispatchFeeds);
    }

    public boolean getMore() {
        return more;
    }
}
