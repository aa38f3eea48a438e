package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.bean.feed.DispatchChannelFeed;
import com.bralefen.bean.feed.LiveFeed;

import org.junit.Test;

import java.util.Arrays;

public class DispatchChannelInfoTest {

    private static LiveFeed live(String relateId) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = relateId;
        return feed;
    }

    @Test
    public void pagesAppendWithoutRepeatsAndAnEmptyPageEndsTheList() {
        DispatchChannelFeed card = new DispatchChannelFeed();
        card.channel = "music";
        card.topicFeeds.add(live("a"));
        DispatchChannelInfo info = new DispatchChannelInfo(card);
        assertEquals("music", info.getName());

        info.appendLiveList(Arrays.asList(live("a"), live("b")), true);
        assertEquals(2, info.getDispatchFeeds().size());
        assertTrue(info.getMore());

        info.appendLiveList(Arrays.asList(live("b")), true);
        assertFalse(info.getMore());

        info.appendLiveList(Arrays.asList(live("c")), false);
        assertEquals("c", info.getDispatchFeeds().get(0).relateid);
        assertEquals(1, info.getDispatchFeeds().size());
    }
}
