/*
 * Renders through a BaseGLRenderer instead of the base class worker thread. init sets up the
 * renderer and, in a synchronous event, creates a screen target and a SurfaceTexture-backed
 * source. A later event binds the target to the caller's object, sizes it, attaches the source and
 * overlays any configured PNG images. The SurfaceTexture is published to m_surfaceTexture through
 * the source's listener callbacks. Drawing, resizing and release are forwarded to the renderer,
 * and the thread-exit listener frees every surface that init created.
 */
package com.lorriro.render;

import android.graphics.SurfaceTexture;

import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.PNGBaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;
import com.lorriro.base.LorriRoInfo;

import java.util.ArrayList;

public class SLRenderEnvFormal extends SLRenderEnvBase {
    /**
     * The members that touch mTarget, mSource or mPngs do so through events queued on this
     * renderer.
     */
    private final BaseGLRenderer mBaseGLRenderer = new BaseGLRenderer();
    private Object mTarget;
    /**
     * Holds only the PNG surfaces whose init succeeded, so the exit handler releases exactly
     * those.
     */
    private final ArrayList<PNGBaseSurface> mPngs = new ArrayList<>();
    private SurfaceTextureBaseSurface mSource;

    private final BaseGLThread.BaseGLThreadListener mBaseGLThreadListener = new BaseGLThread.BaseGLThreadListener() {
        @Override
        public void onError(int i_what, int i_extra1, int i_extra2, String i_string) {

        }

        @Override
        public void onRuntimeException(RuntimeException e) {
            e.printStackTrace();
        }

        // Frees the overlays, then the source, then the screen target. Each field is nulled or
        // cleared, so a repeated call releases nothing twice.
        @Override
        public void onGLThreadExiting() {
            for (PNGBaseSurface pngBaseSurface : mPngs) {
                mBaseGLRenderer.releaseBaseSurface(pngBaseSurface);
            }
            mPngs.clear();
            if (null != mSource) {
                mBaseGLRenderer.releaseBaseSurface(mSource);
                mSource = null;
            }
            if (null != mTarget) {
                mBaseGLRenderer.releaseScreenSurface(mTarget);
                mTarget = null;
            }
        }
    };

    private final SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureBaseSurface.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            m_surfaceTexture = surfaceTexture;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

        }

        // Clearing the field makes getSurfaceTexture return null once the texture is gone.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            m_surfaceTexture = null;
            return false;
        }
    };



    /**
     * super.init is not called, so the base worker thread and timer are never created. Instead,
     * the timer flag picks 15 fps or 0 for the screen surface and is also passed to the renderer's
     * init.
     */
    @Override
    public int init(LorriRoInfo.SLRenderInfo slRenderInfo, Object i_object) {
        boolean isUseTimer = slRenderInfo.isUseTimer();
        final int fps = isUseTimer ? 15 : 0;
        int ret = mBaseGLRenderer.init(true, mBaseGLThreadListener, null, isUseTimer);
        // A negative init result aborts with an unchecked exception instead of returning an error
        // code.
        if (ret < 0) {
            throw new RuntimeException("mBaseGLRenderer.init() error!");
        }
        // Target and source are created in a synchronous event because the queued event that
        // follows dereferences both.
        mBaseGLRenderer.syncQueueEvent(() -> {
            mTarget = mBaseGLRenderer.newScreenSurface(fps, null, true);
            mSource = new SurfaceTextureBaseSurface();
            mSource.init(null, mSurfaceTextureListener);
        });

        mBaseGLRenderer.queueEvent(() -> {
            int width =  slRenderInfo.getViewWidth();
            int height = slRenderInfo.getViewHeight();

            mBaseGLRenderer.setScreenSurface(mTarget, i_object);
            mBaseGLRenderer.setScreenSurfaceSize(mTarget, width, height);
            BaseSurface target = mBaseGLRenderer.getScreenBaseSurface(mTarget);

            int sw =  slRenderInfo.getSrcWidth();
            int sh = slRenderInfo.getSrcHeight();
            // The source size is set only when both source dimensions are positive.
            if (0 < sw && 0 < sh) {
                mSource.setSurfaceSize(sw, sh);
            }

            mBaseGLRenderer.addBaseRender(mSource, target, false);
            // The source's viewport spans the whole view from the origin, in CLIP mode.
            mSource.setViewportOnTarget(target, BaseRender.DisplayMode.CLIP, 0, 0, width, height);

            if (slRenderInfo.IsHasBitmaps()) {
                for (LorriRoInfo.SLRenderInfo.SLRenderBitmapInfo srbi : slRenderInfo.getBitmapList()) {
                    PNGBaseSurface pngBaseSurface = new PNGBaseSurface();
                    // A bitmap whose URL fails to initialise is skipped silently and is not
                    // tracked.
                    if (pngBaseSurface.init(srbi.getUrl()) < 0) {
                        continue;
                    }
                    mPngs.add(pngBaseSurface);
                    mBaseGLRenderer.addBaseRender(pngBaseSurface, target, true);
                    // Offsets and sizes are fractions of the view, and y is flipped. For a
                    // 1920x1080 view with offx 0.1, offy 0.25, width 0.2 and height 0.1, the
                    // viewport is x 192, y 810, 384 by 108, with the int casts truncating each
                    // value.
                    pngBaseSurface.setViewportOnTarget(target, BaseRender.DisplayMode.FIT,
                            (int)(width * srbi.getOffx()),
                            (int)(height * (1 - srbi.getOffy())),
                            (int)(width * srbi.getWidth()),
                            (int)(height * srbi.getHeight()));
                }
            }
        });
        return 0;
    }

    /**
     * Only the renderer is released here; releasing the surfaces is left to onGLThreadExiting.
     */
    @Override
    public int release() {
        mBaseGLRenderer.release();
        return 0;
    }

    @Override
    public void setSrcWidthHeight(final int i_width, final int i_height) {
        // The resize is queued onto the renderer like init's setup event, so mSource is touched
        // only from the renderer's events.
        mBaseGLRenderer.queueEvent(() -> mSource.setSurfaceSize(i_width, i_height));
    }

    @Override
    public int syncDraw(final long i_time) {
        // The timestamp is multiplied by 1,000,000, so an input of 40 becomes 40,000,000. This
        // treats the input as milliseconds and passes nanoseconds on.
        mBaseGLRenderer.syncQueueEvent(()-> mBaseGLRenderer.drawScreenBaseSurface(mTarget, i_time * 1000000));
        return 0;
    }
}
