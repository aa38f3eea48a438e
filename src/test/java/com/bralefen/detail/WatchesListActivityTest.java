package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.statistics.Events;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchesListActivityTest {

    private static LiveFeed live(String relateId) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = relateId;
        return feed;
    }

    @Test
    public void opensOnTheLiveItWasGivenAndAddsOnlyNewPolicyLives() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WatchesListActivity.class)
                .putParcelableArrayListExtra(WatchesListActivity.EXTRA_FEEDS, new java.util.ArrayList<>(Arrays.asList(live("1001"))))
                .putExtra(WatchesListActivity.EXTRA_POSITION, 3)
                .putExtra(WatchesListActivity.EXTRA_FROM, Events.VideoFrom.NOTIFICATION.name());
        WatchesListActivity activity = Robolectric.buildActivity(WatchesListActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("1001", activity.getRelateId());
        assertEquals(1001L, activity.getFeedId());
        assertEquals(3, activity.getPosition());
        assertEquals("NOTIFICATION", activity.getSourceTag());
        assertTrue(activity.isLoading());

        activity.updatePolicyFeeds(1, Arrays.asList(live("1001"), live("1002")));
        assertEquals(2, activity.getFeeds().size());
        assertEquals("1002", activity.getFeeds().get(1).relateid);
    }
}
