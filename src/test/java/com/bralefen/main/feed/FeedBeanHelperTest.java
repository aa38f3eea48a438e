package com.bralefen.main.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.TitleFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Appended pages drop feeds already shown, unless a feed allows a repeated relateid. */
@RunWith(RobolectricTestRunner.class)
public class FeedBeanHelperTest {

    private static BaseFeed feed(String relateid, boolean allowDuplicate) {
        TitleFeed f = new TitleFeed(relateid);
        f.relateid = relateid;
        f.allow_relateid_duplicate = allowDuplicate;
        return f;
    }

    @Test
    public void removeDuplicatesKeepsNewAndAllowedFeeds() {
        List<BaseFeed> shown = Arrays.asList(feed("a", false));
        BaseFeed allowed = feed("b", true);
        BaseFeed noId = feed(null, false);
        List<BaseFeed> page = new ArrayList<>(Arrays.asList(feed("a", false), feed("b", false), feed("b", false), allowed, noId));

        FeedBeanHelper.removeDuplicates(shown, page);

        assertEquals(3, page.size());
        assertEquals("b", page.get(0).relateid);
        assertSame(allowed, page.get(1));
        assertSame(noId, page.get(2));
    }
}
