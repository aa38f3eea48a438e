package com.bralefen.main.feed;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * List rules of the feed adapters: a feed whose relateid is already shown is a duplicate, unless
 * the feed allows it (BaseFeed.allow_relateid_duplicate).
 */
public class FeedBeanHelper {

    private FeedBeanHelper() {
    }

    /**
     * Removes from newFeeds every feed whose relateid is already in oldFeeds or earlier in
     * newFeeds. Feeds without a relateid, and feeds that allow a duplicate relateid, stay.
     */
    public static void removeDuplicates(List<? extends BaseFeed> oldFeeds, List<? extends BaseFeed> newFeeds) {
        if (newFeeds == null || newFeeds.isEmpty()) {
            return;
        }
        Set<String> seen = new HashSet<>();
        if (oldFeeds != null) {
            for (BaseFeed feed : oldFeeds) {
                if (feed != null && !TextUtils.isEmpty(feed.relateid)) {
                    seen.add(feed.relateid);
                }
            }
        }
        dropRepeated(seen, newFeeds);
    }

    /**
     * Removes, in place, every feed whose relateid came earlier in the same list (the first one
     * stays).
     */
    public static void prepareFeeds(List<? extends BaseFeed> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        dropRepeated(new HashSet<>(), feeds);
    }

    /**
     * Replaces each recorded focus feed by the feed of the same relateid in a freshly loaded
     * page, so the record holds the current state of those feeds. Nothing is added.
     */
    public static void mergeFocusFeeds(List<BaseFocusFeed> focusFeeds, List<? extends BaseFeed> data) {
        if (focusFeeds == null || focusFeeds.isEmpty() || data == null) {
            return;
        }
        for (int i = 0; i < focusFeeds.size(); i++) {
            BaseFocusFeed old = focusFeeds.get(i);
            if (old == null || TextUtils.isEmpty(old.relateid)) {
                continue;
            }
            for (BaseFeed feed : data) {
                if (feed instanceof BaseFocusFeed && TextUtils.equals(old.relateid, feed.relateid)) {
                    focusFeeds.set(i, (BaseFocusFeed) feed);
                    break;
                }
            }
        }
    }

    private static void dropRepeated(Set<String> seen, List<? extends BaseFeed> feeds) {
        Iterator<? extends BaseFeed> it = feeds.iterator();
        while (it.hasNext()) {
            BaseFeed feed = it.next();
            if (feed == null || TextUtils.isEmpty(feed.relateid)) {
                continue;
            }
            if (!seen.add(feed.relateid) && !feed.allow_relateid_duplicate) {
                it.remove();
            }
        }
    }
}
