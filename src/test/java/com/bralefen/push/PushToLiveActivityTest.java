package com.bralefen.push;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push wake-up screens only wake the process: each closes as soon as it starts. */
@RunWith(RobolectricTestRunner.class)
public class PushToLiveActivityTest {

    @Test
    public void wakeScreensCloseAtOnce() {
        assertTrue(Robolectric.buildActivity(PushToLiveActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PushToLiveTwoActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(PushToLiveThreeActivity.class).setup().get().isFinishing());
    }
}
