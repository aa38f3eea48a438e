package com.bralefen.video_render.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.video_render.views.RenderTextureView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRenderEngineTest {

    /** A room of an earlier test can leave its video view's surface (and its frame rate) in the process-wide engine. */
    @Before
    public void forgetEarlierSurfaces() throws Exception {
        Field surfaces = VideoRenderEngine.class.getDeclaredField("surfaces");
        surfaces.setAccessible(true);
        ((java.util.List<?>) surfaces.get(null)).clear();
    }

    /** Lets the (paused) clock run for ms while waiting for latch; the render thread's delays follow it. */
    private static boolean await(CountDownLatch latch, long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (latch.await(20, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    private static CountDownLatch afterNextFrame() {
        CountDownLatch latch = new CountDownLatch(1);
        VideoRenderEngine.INSTANCE.runAfterNextFrame(() -> {
            latch.countDown();
            return Unit.INSTANCE;
        });
        return latch;
    }

    /**
     * Frames tick only while a view's surface is enabled and available and rendering is not paused;
     * work queued for the next frame waits until then.
     */
    @Test
    public void framesTickOnlyForAnAvailableSurfaceWhileNotPaused() throws Exception {
        RenderTextureView view = new RenderTextureView(ApplicationProvider.getApplicationContext());
        TargetScreenSurface surface = view.getTargetSurface();
        view.setRenderEnabled(true);
        VideoRenderEngine.INSTANCE.setFrameRate(surface, 60);
        assertEquals(60, VideoRenderEngine.INSTANCE.getFrameRate());

        CountDownLatch first = afterNextFrame();
        assertFalse(await(first, 200));

        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        assertEquals(new Rect(0, 0, 720, 1280), surface.getRenderRect());
        assertTrue(await(first, 2000));

        VideoRenderEngine.INSTANCE.pauseRender();
        CountDownLatch paused = afterNextFrame();
        assertFalse(await(paused, 300));
        VideoRenderEngine.INSTANCE.resumeRender();
        assertTrue(await(paused, 2000));

        view.setRenderEnabled(false);
        assertEquals(30, VideoRenderEngine.INSTANCE.getFrameRate());
    }
}
