package com.bribenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PNGList2BaseSurfaceTest {

    /**
     * A release from another thread is refused and the decode thread keeps running, so it keeps
     * asking the listener for pictures until the work thread releases.
     */
    @Test
    public void releaseOffTheWorkThreadLeavesTheDecodeThreadItsListener() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        PNGList2BaseSurface surface = new PNGList2BaseSurface();
        assertEquals(0, surface.init(4, 4, 100, new PNGList2BaseSurface.PNGList2BaseSurfaceListener() {
            @Override
            public void onPicturesStateChanged(int state, int currentPictureIndex) {
            }

            @Override
            public String onGetNextPictureUrl() {
                asked.incrementAndGet();
                return "frame.png";
            }
        }));
        try {
            Thread other = new Thread(surface::release);
            other.start();
            other.join();

            int before = asked.get();
            long end = System.currentTimeMillis() + 5000;
            while (asked.get() < before + 3 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(asked.get() >= before + 3);
        } finally {
            surface.release();
        }
    }
}
