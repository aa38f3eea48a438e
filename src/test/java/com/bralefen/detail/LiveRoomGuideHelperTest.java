package com.bralefen.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomGuideHelperTest {

    @Test
    public void guideIsShownAtMostMaxTimesADay() {
        String key = "key_watch_live_8s_";
        for (int i = 0; i < 3; i++) {
            assertTrue(LiveRoomGuideHelper.INSTANCE.canShow(key, Boolean.TRUE, 3, true));
            LiveRoomGuideHelper.INSTANCE.markShown(key, Boolean.TRUE);
        }
        assertFalse(LiveRoomGuideHelper.INSTANCE.canShow(key, Boolean.TRUE, 3, true));
    }
}
