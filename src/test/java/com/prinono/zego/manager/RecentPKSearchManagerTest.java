package com.prinono.zego.manager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Test
    public void aListHeldBeforeLaterPushesStaysTheNewestFive() {
        RecentPKSearchManager manager = new RecentPKSearchManager();
        for (String word : new String[]{"a", "b", "c", "d", "e", "f"}) {
            manager.push(word);
        }
        List<String> held = manager.getRecentWords();
        manager.push("g");
        manager.push("h");
        assertEquals(Arrays.asList("h", "g", "f", "e", "d"), new ArrayList<>(held));
    }
}
