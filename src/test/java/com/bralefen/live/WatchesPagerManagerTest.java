package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lists the watch pager pages through, by tag and by room. */
public class WatchesPagerManagerTest {

    private static LiveFeed live(String id) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = id;
        return feed;
    }

    private static List<String> ids(List<LiveFeed> feeds) {
        List<String> ids = new ArrayList<>();
        for (LiveFeed f : feeds) {
            ids.add(f.relateid);
        }
        return ids;
    }

    @Test
    public void listsAreKeptByTagAndFoundByRoom() {
        WatchesPagerManager manager = WatchesPagerManager.getInstance();
        BaseFeed other = new BannerInfo();
        other.relateid = "video";
        manager.putFeeds("hot", Arrays.<BaseFeed>asList(live("r1"), other, live("r2")));
        manager.appendFeeds("hot", Arrays.asList(live("r3")));
        assertEquals(Arrays.asList("r1", "r2", "r3"), ids(manager.getFeeds("hot")));
        assertEquals(Arrays.asList("r1", "r2", "r3"), ids(manager.getFeeds("r2")));

        manager.putFeeds("focus", Arrays.asList(live("r2"), live("r9")));
        assertEquals(Arrays.asList("r2", "r9"), ids(manager.getFeeds("r2")));
        manager.putFeeds("hot", Arrays.asList(live("r2")));
        assertEquals(Arrays.asList("r2"), ids(manager.getFeeds("r2")));
        assertNull(manager.getFeeds("r404"));
    }
}
