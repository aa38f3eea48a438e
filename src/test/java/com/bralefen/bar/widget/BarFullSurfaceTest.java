package com.bralefen.bar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bar's full-screen cheer animation: its particles fall out of the view and the end is told. */
@RunWith(RobolectricTestRunner.class)
public class BarFullSurfaceTest {

    @Test
    public void particlesFallOutOfTheViewAndTheEndIsToldOnce() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarFullSurface surface = new BarFullSurface(activity);
        surface.surfaceCreated(surface.getHolder());
        // Lets the draw loop pass its last not-ready frame, which would end the animation.
        Thread.sleep(50);
        List<Integer> finished = new ArrayList<>();
        surface.setonFullScreenAnimListener(finished::add);

        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        surface.startFullAnim(bitmap, 2);
        assertTrue(surface.fullAnimPlaying);
        // A second start while one plays is ignored.
        surface.startFullAnim(bitmap, 5);

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        int frames = 0;
        while (surface.fullAnimPlaying && frames < 2000) {
            surface.drawParticles(canvas);
            frames++;
        }
        surface.release();

        // The particles move on every frame, so the rows that start above the view take many
        // frames to pass its bottom.
        assertFalse(surface.fullAnimPlaying);
        assertTrue(frames > 10 && frames < 2000);
        assertEquals(1, finished.size());
        assertEquals(2, (int) finished.get(0));
    }
}
