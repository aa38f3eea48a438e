package com.prinono.zego.manager;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecentPKSearchManagerTest {

    @Test
    public void repeatedWordMovesToFrontAndNewestFiveSurviveAStoreAndResume() {
        RecentPKSearchManager manager = new RecentPKSearchManager();
        for (String word : new String[]{"a", "b", "c", "d", "e", "b", "f"}) {
            manager.push(word);
        }
        manager.store();

        RecentPKSearchManager reopened = new RecentPKSearchManager();
        reopened.resume();
        assertEquals(Arrays.asList("f", "b", "e", "d", "c"), reopened.getRecentWords());

        reopened.clear();
        RecentPKSearchManager cleared = new RecentPKSearchManager();
        cleared.resume();
        assertEquals(0, cleared.getRecentWords().size());
    }
}
