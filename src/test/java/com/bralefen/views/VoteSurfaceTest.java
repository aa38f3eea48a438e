package com.bralefen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoteSurfaceTest {

    /** A praise floats only while praises are shown. */
    @Test
    public void praiseIsDroppedWhileHidden() {
        VoteSurface surface = new VoteSurface(RuntimeEnvironment.getApplication());
        surface.setVoteVisible(false);
        surface.playPraise();
        assertEquals(0, surface.floatingCount());
        surface.setVoteVisible(true);
        surface.playPraise();
        assertEquals(1, surface.floatingCount());
        surface.release();
    }

    /** A full-screen burst ends by itself and tells its callback once. */
    @Test
    public void particleBurstEndsAndNotifies() throws InterruptedException {
        VoteSurface surface = new VoteSurface(RuntimeEnvironment.getApplication());
        AtomicInteger ended = new AtomicInteger();
        surface.setFullParticleAnimCallBack(ended::incrementAndGet);
        surface.playFullParticleAnim(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 1);
        for (int i = 0; i < 500 && ended.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, ended.get());
        assertFalse(surface.fullParticlePlaying);
        surface.release();
    }
}
