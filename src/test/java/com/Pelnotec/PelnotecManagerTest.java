package com.Pelnotec;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PelnotecManagerTest {

    /** A manager set up again after release waits for a frame and times out when none comes. */
    @Test
    public void detectAfterReinitWaitsForAFrame() {
        PelnotecManager manager = new PelnotecManager(null);
        manager.init();
        manager.release();
        manager.init();
        assertNull(manager.detect());
    }
}
