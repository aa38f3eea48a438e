package com.bralefen.live;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed lists that the watch pager pages through: a list screen hands its feeds over under its
 * tag when a room is opened from it, later pages are appended, and the live room asks for the
 * live rooms beside its own. Lists are kept for the process; putting a tag again replaces its
 * list.
 */
public class WatchesPagerManager {

    private static final WatchesPagerManager INSTANCE = new WatchesPagerManager();

    private final Map<String, List<BaseFeed>> lists = new LinkedHashMap<>();

    private WatchesPagerManager() {
    }

    public static WatchesPagerManager getInstance() {
        return INSTANCE;
    }

    /** Keeps a copy of feeds under tag, replacing what the tag held; a null list empties it. */
    public synchronized void putFeeds(String tag, List<? extends BaseFeed> feeds) {
        if (tag == null) {
            return;
        }
        // Re-putting moves the tag to the end, so the latest list is found first by room id.
        lists.remove(tag);
        lists.put(tag, feeds == null ? new ArrayList<>() : new ArrayList<BaseFeed>(feeds));
    }

    /** Adds the next page of feeds to the end of the tag's list (a new list if it had none). */
    public synchronized void appendFeeds(String tag, List<? extends BaseFeed> feeds) {
        if (tag == null || feeds == null) {
            return;
        }
        List<BaseFeed> list = lists.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(tag, list);
        }
        list.addAll(feeds);
    }

    /**
     * The live rooms of the list kept under key; when no list has that tag, key is taken as a
     * room id and the live rooms of the latest list holding that room are given. Null when none.
     */
    public synchronized List<LiveFeed> getFeeds(String key) {
        if (key == null) {
            return null;
        }
        List<BaseFeed> list = lists.get(key);
        if (list == null) {
            List<String> tags = new ArrayList<>(lists.keySet());
            for (int i = tags.size() - 1; i >= 0 && list == null; i--) {
                for (BaseFeed feed : lists.get(tags.get(i))) {
                    if (feed != null && key.equals(feed.relateid)) {
                        list = lists.get(tags.get(i));
                        break;
                    }
                }
            }
        }
        if (list == null) {
            return null;
        }
        List<LiveFeed> lives = new ArrayList<>();
        for (BaseFeed feed : list) {
            if (feed instanceof LiveFeed) {
                lives.add((LiveFeed) feed);
            }
        }
        return lives;
    }
}
