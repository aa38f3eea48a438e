package com.bralefen.video_render.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.video_render.views.RenderTextureView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRenderEngineTest {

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
        assertFalse(first.await(200, TimeUnit.MILLISECONDS));

        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        assertEquals(new Rect(0, 0, 720, 1280), surface.getRenderRect());
        assertTrue(first.await(2, TimeUnit.SECONDS));

        VideoRenderEngine.INSTANCE.pauseRender();
        CountDownLatch paused = afterNextFrame();
        assertFalse(paused.await(300, TimeUnit.MILLISECONDS));
        VideoRenderEngine.INSTANCE.resumeRender();
        assertTrue(paused.await(2, TimeUnit.SECONDS));

        view.setRenderEnabled(false);
        assertEquals(30, VideoRenderEngine.INSTANCE.getFrameRate());
    }
}
