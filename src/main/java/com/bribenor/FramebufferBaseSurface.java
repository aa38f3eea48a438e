package com.bribenor;

import com.ralrito.utils.LogDebug;

/**
 * A surface backed by an offscreen framebuffer: as a target, the renders added to it draw into the
 * framebuffer (bound around each draw, the caller's framebuffer and viewport restored after); as a
 * source, its framebuffer's texture is drawn on other targets. The framebuffer is its own unless
 * init is handed one to share; it follows the surface's size.
 */
public class FramebufferBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.FramebufferBaseSurface";

    protected FramebufferCore mFramebufferCore;
    private boolean mOwnFramebuffer;
    /** Set by a subclass once a picture has been drawn into the framebuffer. */
    protected boolean mHasTexture;

    /** A target whose renders draw upside down into it. */
    public FramebufferBaseSurface() {
        this(true, true);
    }

    /** asTarget: renders can be added to it (false: a subclass sets its own target interface). */
    public FramebufferBaseSurface(boolean asTarget) {
        this(asTarget, true);
    }

    /** verticalFlip: renders drawing into it turn their picture upside down (framebuffer rows run bottom-up). */
    public FramebufferBaseSurface(boolean asTarget, boolean verticalFlip) {
        if (asTarget) {
            setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(verticalFlip) {
                private int mBindingFramebuffer;
                private final int[] mViewport = new int[4];

                @Override
                int beforeDrawSurface() {
                    if (mFramebufferCore == null || mFramebufferCore.getFramebufferID() == 0) {
                        return DRAW_SURFACE_UNAVAILABLE;
                    }
                    mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                    android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_VIEWPORT, mViewport, 0);
                    BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
                    BaseGLUtils.viewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
                    return DRAW_SURFACE_OK;
                }

                @Override
                int afterDrawSurface(int drawResult) {
                    BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                    BaseGLUtils.viewport(mViewport[0], mViewport[1], mViewport[2], mViewport[3]);
                    mBindingFramebuffer = 0;
                    return drawResult;
                }
            });
        }
    }

    /**
     * framebufferCore: a framebuffer to draw into (its owner keeps it), or null for one of its own
     * of width x height.
     */
    public int init(FramebufferCore framebufferCore, int width, int height) {
        if (super.init() < 0) {
            return -1;
        }
        if (framebufferCore != null) {
            mFramebufferCore = framebufferCore;
            mOwnFramebuffer = false;
        } else {
            mFramebufferCore = new FramebufferCore();
            mOwnFramebuffer = true;
            if (mFramebufferCore.init(width, height) < 0) {
                LogDebug.e(TAG, "init() error! (mFramebufferCore.init() < 0)");
                release();
                return -1;
            }
        }
        if (width > 0 && height > 0) {
            super.setSurfaceSize(width, height);
        }
        if (com.hw.gles.EglCoreProxy.haveEGLContext()) {
            onInitGLResource();
        }
        return 0;
    }

    @Override
    public int setSurfaceSize(int width, int height) {
        int ret = super.setSurfaceSize(width, height);
        if (ret == 0 && mOwnFramebuffer && mFramebufferCore != null) {
            mFramebufferCore.setFramebufferSize(width, height);
        }
        return ret;
    }

    @Override
    public int getTextureID() {
        return mFramebufferCore != null ? mFramebufferCore.getTextureID() : 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    /** Draws the renders added to it into the framebuffer. */
    @Override
    protected int onDrawSurface(long pts) {
        TargetBaseSurfaceInterface target = getTargetBaseSurfaceInterface();
        if (target == null) {
            return DRAW_SURFACE_UNAVAILABLE;
        }
        return target.drawSurfaceOnTarget(target, pts);
    }

    @Override
    protected void onInitGLResource() {
        if (mOwnFramebuffer && mFramebufferCore != null) {
            mFramebufferCore.initGLResource();
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mOwnFramebuffer && mFramebufferCore != null) {
            mFramebufferCore.releaseGLResource();
        }
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        super.release();
        if (mOwnFramebuffer && mFramebufferCore != null) {
            mFramebufferCore.release();
        }
        mFramebufferCore = null;
        mOwnFramebuffer = false;
    }

    /** Whether renders drawing into this surface turn their picture upside down. */
    protected boolean isVerticalFlip() {
        TargetBaseSurfaceInterface target = getTargetBaseSurfaceInterface();
        return target != null && target.isVerticalFlip();
    }
}
