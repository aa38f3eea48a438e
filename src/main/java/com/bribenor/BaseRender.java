/*
 * Base class for an OpenGL renderer that draws one or more source surfaces into a viewport of one
 * target surface. init binds the renderer to the calling thread, keeps copies of the model and
 * source arrays, resets display state and runs the subclass hooks; every setter, getRenderPriority
 * and release act only on that same thread. drawSourceSurfaces stores its result, and
 * drawTargetSurface draws only when that stored result is OK, so the two are meant to run in that
 * order. release frees subclass resources, detaches from sources and target, and clears the thread
 * binding so init can run again.
 */
package com.bribenor;

import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;

import java.util.Arrays;

public abstract class BaseRender {
    private static final String TAG = "BaseRender.BaseRender";

    public static final int ANGLE_0 = 0;
    public static final int ANGLE_90 = 90;
    public static final int ANGLE_180 = 180;
    public static final int ANGLE_270 = 270;
    /**
     * Results of drawSourceSurfaces; drawTargetSurface only draws after DRAW_SOURCE_SURFACES_OK.
     */
    public static final int DRAW_SOURCE_SURFACES_ERROR = -1;
    public static final int DRAW_SOURCE_SURFACES_OK = 0;
    public static final int DRAW_SOURCE_SURFACES_UNAVAILABLE = 1;
    public static final int DEFAULT_RENDER_PRIORITY = 0;

    public interface BaseRenderListener {
        void onTargetSurfaceSizeChanged();
    }

    /**
     * In multiply2DScaleMatrix only CLIP and FIT change the scale; every other mode leaves it at 1
     * on both axes.
     */
    public enum DisplayMode {
        FULL,
        CLIP,
        FIT,
        LANDSCAPE,
        PORTRAIT,
    }

    protected int mAngle;
    protected BaseModel[] mBaseModels;
    private float mBackgroundAlpha;
    private float mBackgroundBlue;
    private float mBackgroundGreen;
    private float mBackgroundRed;
    private boolean mDrawBackgroundColor;
    /**
     * Last result of drawSourceSurfaces; init sets it to UNAVAILABLE so nothing is drawn to the
     * target before a first source pass succeeds.
     */
    protected int mDrawSourceSurfacesRet;
    protected DisplayMode mDisplayMode;
    private BaseRenderListener mListener;
    private int mRenderPriority;
    protected BaseSurface mTargetBaseSurface;
    protected SourceBaseSurface[] mSourceBaseSurfaces;
    /**
     * Thread that called init; null until init succeeds and again after release, which is how init
     * detects a second call.
     */
    private Thread mWorkThread;
    private boolean mHorizontalFlip;
    private boolean mVerticalFlip;
    private boolean mMirrored;
    protected int mViewportHeight;
    protected int mViewportWidth;
    protected int mViewportX;
    protected int mViewportY;
    protected boolean mTransparent;
    private boolean mVisible;

    /**
     * Left-multiplies matrix in place by a 2D scale, so the scale is applied after the matrix's
     * own transform. A zero width or height counts as aspect 1. Example, source 1920x1080 (aspect
     * 1.778) into 1080x1920 (0.5625): CLIP gives dy = 1.778 / 0.5625 = 3.16 and dx = 1,
     * overflowing vertically; FIT gives dx = 0.5625 / 1.778 = 0.316 and dy = 1, shrinking to fit.
     */
    public static void multiply2DScaleMatrix(final DisplayMode mode, final int srcSurfaceWidth,
                                             final int srcSurfaceHeight, final int dstSurfaceWidth,
                                             final int dstSurfaceHeight, final float[] matrix) {
        if (null == matrix || matrix.length != 16) {
            LogDebug.e(TAG, "multiply2DScaleMatrix() error! (matrix == null || matrix.length != 16)");
            return;
        }
        final float aspectSrc = (0 == srcSurfaceWidth || 0 == srcSurfaceHeight) ? 1.0f :
                                (float) srcSurfaceWidth / (float) srcSurfaceHeight;
        final float aspectDst = (0 == dstSurfaceWidth || 0 == dstSurfaceHeight) ? 1.0f :
                                (float) dstSurfaceWidth / (float) dstSurfaceHeight;
        float dx, dy;
        switch (mode) {
            case CLIP:
                if (aspectSrc > aspectDst) {
                    dy = aspectSrc / aspectDst;
                    dx = 1.0f;
                } else {
                    dx = aspectDst / aspectSrc;
                    dy = 1.0f;
                }
                break;
            case FIT:
                if (aspectSrc > aspectDst) {
                    dx = aspectDst / aspectSrc;
                    dy = 1.0f;
                } else {
                    dy = aspectSrc / aspectDst;
                    dx = 1.0f;
                }
                break;
            default:
                dx = 1.0f;
                dy = 1.0f;
                break;
        }
        // One scratch array holds the scale in its first 16 floats and a copy of the input in the
        // last 16, because Matrix.multiplyMM must not write over either operand.
        final float[] curMatrix2 = new float[32];
        Matrix.setIdentityM(curMatrix2, 0);
        Matrix.scaleM(curMatrix2, 0, dx, dy, 1.0f);
        System.arraycopy(matrix, 0, curMatrix2, 16, 16);
        Matrix.multiplyMM(matrix, 0, curMatrix2, 0, curMatrix2, 16);
    }

    /**
     * A source code of 2 maps to UNAVAILABLE but the loop goes on; -1 maps to ERROR and stops it,
     * so an error wins over an earlier unavailable. With no sources the result is OK.
     */
    protected int drawSourceSurfaces(final long pts) {
        int ret = DRAW_SOURCE_SURFACES_OK;
        if (null != mSourceBaseSurfaces) {
            for (final SourceBaseSurface sourceBaseSurface: mSourceBaseSurfaces) {
                final int ret1 = sourceBaseSurface.drawSurface(pts);
                if (2 == ret1) {
                    ret = DRAW_SOURCE_SURFACES_UNAVAILABLE;
                } else if (-1 == ret1) {
                    ret = DRAW_SOURCE_SURFACES_ERROR;
                    break;
                }
            }
        }

        mDrawSourceSurfacesRet = ret;

        return ret;
    }

    protected void drawTargetSurface(final long pts) {
        if (!isGLResourceInited() || !mVisible
                || mDrawSourceSurfacesRet != DRAW_SOURCE_SURFACES_OK) {
            return;
        }

        preDrawTargetSurface(pts);

        // With vertical flip the y offset is measured from the other edge: surface height 1080, y
        // 100, height 200 gives 1080 - (100 + 200) = 780.
        int viewportY = mViewportY;
        if (mVerticalFlip) {
            viewportY = mTargetBaseSurface.getSurfaceHeight() - (mViewportY + mViewportHeight);
        }

        if (mDrawBackgroundColor) {
            BaseGLUtils.drawBackgroundColor(mViewportX, viewportY, mViewportWidth, mViewportHeight,
                                            mBackgroundRed, mBackgroundGreen, mBackgroundBlue,
                                            mBackgroundAlpha);
        }

        final float widthScale = mTargetBaseSurface.getViewportWidthScale();
        final float heightScale = mTargetBaseSurface.getViewportHeightScale();

        // Scales are used only when both are positive and at least one differs from 1; the + 0.5
        // rounds to nearest, e.g. x 101 at scale 0.5 becomes 51.
        if (widthScale > 0 && heightScale > 0 && (widthScale != 1 || heightScale != 1)) {
            BaseGLUtils.viewport((int) (mViewportX * widthScale + 0.5),
                                 (int) (viewportY * heightScale + 0.5),
                                 (int) (mViewportWidth * widthScale + 0.5),
                                 (int) (mViewportHeight * heightScale + 0.5));
        } else {
            BaseGLUtils.viewport(mViewportX, viewportY, mViewportWidth, mViewportHeight);
        }

        // The subclass draws only after the background fill and viewport are set.
        onDrawTargetSurface(pts);
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    protected boolean getMirrored() {
        return mMirrored;
    }

    /**
     * Returns -1 when called off the work thread; a real priority is never negative, since
     * setRenderPriority clamps it at 0.
     */
    public int getRenderPriority() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getRenderPriority() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        return mRenderPriority;
    }

    public int getViewportHeight() {
        return mViewportHeight;
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    public int getViewportX() {
        return mViewportX;
    }

    public int getViewportY() {
        return mViewportY;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Returns -1 without changing state if already initialized, if the target or its target
     * interface is null, or if onConfigGLResource fails. The thread is bound only after that
     * check, and the arrays are copied so later changes to the caller's arrays do not reach this
     * renderer.
     */
    public int init(final BaseModel[] baseModels, final SourceBaseSurface[] sourceBaseSurfaces,
                    final BaseSurface baseSurface, final boolean transparent) {
        if (null != mWorkThread) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }

        if (null == baseSurface || null == baseSurface.getTargetBaseSurfaceInterface()) {
            LogDebug.e(TAG, "init() error! target == null || target.getTargetBaseSurfaceInterface() == null");
            return -1;
        }

        if (onConfigGLResource(sourceBaseSurfaces, baseSurface) < 0) {
            return -1;
        }

        mWorkThread = Thread.currentThread();

        if (null != baseModels && baseModels.length > 0) {
            mBaseModels = new BaseModel[baseModels.length];
            System.arraycopy(baseModels, 0, mBaseModels, 0, baseModels.length);
        }

        if (null != sourceBaseSurfaces && sourceBaseSurfaces.length > 0) {
            mSourceBaseSurfaces = new SourceBaseSurface[sourceBaseSurfaces.length];
            System.arraycopy(sourceBaseSurfaces, 0, mSourceBaseSurfaces, 0, sourceBaseSurfaces.length);
        }

        mTargetBaseSurface = baseSurface;
        mTransparent = transparent;
        mAngle = ANGLE_0;
        mDisplayMode = DisplayMode.FULL;
        mMirrored = false;
        mHorizontalFlip = false;
        // Vertical flip starts from the target interface, not false like the other orientation
        // flags.
        mVerticalFlip = mTargetBaseSurface.getTargetBaseSurfaceInterface().isVerticalFlip();
        mVisible = true;
        mDrawSourceSurfacesRet = DRAW_SOURCE_SURFACES_UNAVAILABLE;
        mDrawBackgroundColor = false;
        mRenderPriority = DEFAULT_RENDER_PRIORITY;

        // release works here because mWorkThread is already the current thread.
        if (onInitRender() < 0) {
            release();
            return -1;
        }

        // GL resources are created now only if an EGL context exists on this thread.
        if (EglCoreProxy.haveEGLContext()) {
            onInitGLResource();
        }

        return 0;
    }

    public boolean isHorizontalFlip() {
        return mHorizontalFlip;
    }

    /**
     * Compares by reference, not by equals.
     */
    protected boolean isSourceSurface(final BaseSurface baseSurface) {
        if (null == mSourceBaseSurfaces) {
            return false;
        }

        for (final SourceBaseSurface sourceBaseSurface: mSourceBaseSurfaces) {
            if (baseSurface == sourceBaseSurface) {
                return true;
            }
        }

        return false;
    }

    protected boolean isTargetSurface(final BaseSurface baseSurface) {
        return baseSurface == mTargetBaseSurface;
    }

    public boolean isVerticalFlip() {
        return mVerticalFlip;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Off the work thread this does nothing, so a call before init, when mWorkThread is null, is
     * ignored. GL resources are freed before render state, and then the renderer removes itself
     * from each source and from the target.
     */
    public void release() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        onReleaseGLResource();
        onReleaseRender();

        if (null != mBaseModels) {
            Arrays.fill(mBaseModels, null);
            mBaseModels = null;
        }

        if (null != mSourceBaseSurfaces) {
            for (int i = 0; i < mSourceBaseSurfaces.length; ++i) {
                mSourceBaseSurfaces[i].removeTargetRender(this);
                mSourceBaseSurfaces[i] = null;
            }
            mSourceBaseSurfaces = null;
        }

        if (null != mTargetBaseSurface) {
            mTargetBaseSurface.getTargetBaseSurfaceInterface().removeSourceRender(this);
            mTargetBaseSurface = null;
        }

        mListener = null;
        // Clearing the thread last lets init run again.
        mWorkThread = null;
    }

    /**
     * The angle is reduced modulo 360, so 450 becomes 90 and is stored, while -90 stays -90 and is
     * rejected. An angle equal to the current one returns 0 without the check.
     */
    public int setAngle(final int angle) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setAngle() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        final int value = angle % 360;
        if (mAngle != value) {
            if (ANGLE_0 == value
                    || ANGLE_90 == value
                    || ANGLE_180 == value
                    || ANGLE_270 == value) {
                mAngle = value;
            } else {
                LogDebug.e(TAG, "setAngle() error! angle: " + value);
                return -1;
            }
        }

        return 0;
    }

    /**
     * The flag alone decides whether drawTargetSurface fills the viewport; each component passes
     * through getSaturatedColor before it is stored.
     */
    public int setBackgroundColor(final boolean drawBackgroundColor, final float red,
                                  final float green, final float blue, final float alpha) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setBackgroundColor() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mDrawBackgroundColor = drawBackgroundColor;

        mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
        mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
        mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
        mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);

        return 0;
    }

    public int setHorizontalFlip(final boolean flip) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setHorizontalFlip() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mHorizontalFlip = flip;

        return 0;
    }

    public int setListener(final BaseRenderListener listener) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setListener() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mListener = listener;

        return 0;
    }

    public int setMirrored(final boolean mirrored) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setMirrored() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mMirrored = mirrored;

        return 0;
    }

    public int setRenderPriority(final int priority) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setRenderPriority() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        // Negative priorities become 0, e.g. -5 is stored as 0; the target then re-sorts its
        // renders by priority.
        mRenderPriority = Math.max(priority, DEFAULT_RENDER_PRIORITY);

        mTargetBaseSurface.sortRenderByPriority(this);

        return 0;
    }

    /**
     * A non-positive width or height is rejected and leaves the viewport and display mode
     * unchanged; otherwise the display mode is stored together with the viewport.
     */
    public int setViewport(final DisplayMode displayMode, final int x, final int y,
                           final int width, final int height) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewport() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        if (width <= 0 || height <= 0) {
            LogDebug.e(TAG, "setViewport() error! viewportWidth = " + width + ", viewportHeight = " + height);
            return -1;
        }

        mDisplayMode = displayMode;
        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;

        return 0;
    }

    public int setVisible(final boolean visible) {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "setVisible() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        mVisible = visible;

        return 0;
    }

    /**
     * Checked by drawTargetSurface before any drawing.
     */
    protected abstract boolean isGLResourceInited();

    /**
     * Called by init before the thread is bound, so a negative return leaves the renderer
     * uninitialized.
     */
    protected abstract int onConfigGLResource(final SourceBaseSurface[] sourceBaseSurfaces,
                                              final BaseSurface baseSurface);

    protected abstract void onDrawTargetSurface(final long pts);

    protected abstract void onInitGLResource();

    /**
     * A negative return makes init release the renderer and fail.
     */
    protected int onInitRender() {
        return 0;
    }

    protected abstract void onReleaseGLResource();

    protected void onReleaseRender() {
    }

    protected abstract void preDrawTargetSurface(final long pts);

    /**
     * Forwards the flag to every source surface; with no sources it does nothing.
     */
    protected void setWantDrawSurface(final boolean wantDrawSurface) {
        if (null != mSourceBaseSurfaces) {
            for (final SourceBaseSurface sourceBaseSurface: mSourceBaseSurfaces) {
                sourceBaseSurface.setWantDrawSufrace(wantDrawSurface);
            }
        }
    }

    protected abstract void sourceSurfaceSizeChanged(final SourceBaseSurface baseSurface);

    /**
     * Notifies the listener if one is set; release clears it, so no notice arrives after release.
     */
    protected void targetSurfaceSizeChanged() {
        if (null != mListener) {
            mListener.onTargetSurfaceSizeChanged();
        }
    }
}
