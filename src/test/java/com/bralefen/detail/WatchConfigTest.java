package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchConfigTest {

    @Test
    public void videoScaleGoesToTheUsersWhoseUidEndsAsConfigured() {
        WatchConfig.instance.parseConfig("{\"video_scale\":true,\"video_scale_end_number\":\"3, 7\",\"max_analyze_duration\":-5}");
        assertTrue(WatchConfig.isVideoScaleEnabled("10023"));
        assertFalse(WatchConfig.isVideoScaleEnabled("10025"));
        assertFalse(WatchConfig.isVideoScaleEnabled(null));
        assertEquals(WatchConfig.DEFAULT_MAX_ANALYZE_DURATION, WatchConfig.getMaxAnalyzeDuration());

        WatchConfig.instance.parseConfig("not json");
        assertTrue(WatchConfig.isVideoScaleEnabled("10023"));

        WatchConfig.instance.parseConfig("{\"video_scale\":false}");
        assertFalse(WatchConfig.isVideoScaleEnabled("10023"));
    }
}
