package com.bribenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseGLRendererTest {

    private static final class Events implements BaseGLThread.BaseGLThreadListener {
        final List<String> log = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onError(int what, int extra1, int extra2, String message) {
            log.add("error");
        }

        @Override
        public void onRuntimeException(RuntimeException e) {
            log.add("exception:" + e.getMessage());
        }

        @Override
        public void onGLThreadExiting() {
            log.add("exiting");
        }
    }

    /** A source with a fixed size and no texture of its own. */
    private static final class TestSource extends SourceBaseSurface {
        @Override
        public int getTextureID() {
            return 0;
        }

        @Override
        public BaseGLUtils.TextureType getTextureType() {
            return BaseGLUtils.TextureType.TEXTURE_2D;
        }

        @Override
        protected BaseRender newDefaultBaseRender() {
            return new SquareTexturesBaseRender();
        }

        @Override
        protected int onDrawSurface(long pts) {
            return DRAW_SURFACE_OK;
        }

        @Override
        protected void onInitGLResource() {
        }

        @Override
        protected void onReleaseGLResource() {
        }
    }

    /**
     * Events run in order on the work thread (a failing one, even a missing native library, is
     * reported and the next still runs),
     * per-frame work runs there at its rate, and release lets queued events finish before the
     * listener hears that the thread exits.
     */
    @Test
    public void eventsAndFrameWorkRunOnTheWorkThreadUntilRelease() throws Exception {
        Events events = new Events();
        BaseGLRenderer renderer = new BaseGLRenderer();
        assertEquals(0, renderer.init(true, events, null));
        Thread work = renderer.getWorkThread();
        assertNotNull(work);

        final Thread[] ranOn = new Thread[1];
        renderer.queueEvent(() -> {
            throw new RuntimeException("boom");
        });
        // A missing native library fails its event only.
        renderer.queueEvent(() -> {
            throw new UnsatisfiedLinkError("no native code");
        });
        renderer.syncQueueEvent(() -> ranOn[0] = Thread.currentThread());
        assertSame(work, ranOn[0]);
        assertTrue(events.log.contains("exception:boom"));
        assertTrue(events.log.contains("exception:java.lang.UnsatisfiedLinkError: no native code"));

        final CountDownLatch frames = new CountDownLatch(3);
        final BaseGLRenderer.RunOnDraw perFrame = new BaseGLRenderer.RunOnDraw() {
            @Override
            public int frameRate() {
                return 100;
            }

            @Override
            public void setFrameRate(int frameRate) {
            }

            @Override
            public void runOnDraw() {
                if (Thread.currentThread() == renderer.getWorkThread()) {
                    frames.countDown();
                }
            }
        };
        // Off the work thread the frame work is refused.
        assertEquals(-1, renderer.addRunOnDraw(perFrame));
        renderer.queueEvent(() -> renderer.addRunOnDraw(perFrame));
        assertTrue(frames.await(5, TimeUnit.SECONDS));

        renderer.queueEvent(() -> events.log.add("last event"));
        renderer.release();
        assertNull(renderer.getWorkThread());
        int last = events.log.indexOf("last event");
        assertTrue(last >= 0);
        assertEquals(last + 1, events.log.indexOf("exiting"));
    }

    /** A source drawn on a screen surface gets its default render, registered on the target. */
    @Test
    public void addBaseRenderDrawsTheSourceOnTheScreenSurface() {
        BaseGLRenderer renderer = new BaseGLRenderer();
        renderer.init(true, new Events(), null, false);
        final Object[] result = new Object[3];
        renderer.syncQueueEvent(() -> {
            Object screen = renderer.newScreenSurface(30, null);
            BaseSurface target = renderer.getScreenBaseSurface(screen);
            renderer.setScreenSurfaceSize(screen, 720, 1280);
            TestSource source = new TestSource();
            source.init();
            source.setSurfaceSize(1280, 720);
            BaseRender render = renderer.addBaseRender(source, target, false);
            result[0] = render;
            result[1] = source.setViewportOnTarget(target, BaseRender.DisplayMode.FIT, 0, 0, 720, 1280);
            renderer.releaseScreenSurface(screen);
            // Releasing the target released the render with it.
            result[2] = source.setViewportOnTarget(target, BaseRender.DisplayMode.FIT, 0, 0, 720, 1280);
        });
        renderer.release();
        assertTrue(result[0] instanceof SquareTexturesBaseRender);
        assertEquals(0, result[1]);
        assertEquals(-1, result[2]);
    }
}
