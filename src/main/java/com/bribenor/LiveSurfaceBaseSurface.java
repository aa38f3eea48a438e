/*
 * Draws the target's content onto several window surfaces at once, each kept as a LiveSurface
 * keyed by an index such as the CDN and RTC constants. setSurface() adds, replaces or removes an
 * entry and creates its EGL window surface at once when an EGL context exists; otherwise
 * onInitGLResource() creates them later, and onReleaseGLResource() destroys them. onDrawSurface()
 * makes each EGL surface current in turn, scales the viewport by that output's size relative to
 * the base surface size, runs the target interface's draw and swaps. The class works only as a
 * target: drawing it as a source, and the interface's before and after hooks, throw
 * UnsupportedOperationException.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveSurfaceBaseSurface extends EGLSurfaceBaseSurface {
    /**
     * CDN 流的索引, 将通过{@link #setSurface(Object, int, int, int)}中{@code index}参数来设置.
     */
    public static final int LIVE_SURFACE_INDEX_CDN = 1;
    /**
     * RTC 流的索引, 将通过{@link #setSurface(Object, int, int, int)}中{@code index}参数来设置.
     */
    public static final int LIVE_SURFACE_INDEX_RTC = 2;

    private static final String TAG = "BaseRender.EGLSurfaceBaseSurface";

    /**
     * One output: the caller's surface object, its requested size and the EGL window surface made
     * from it, which stays null until createEglSurface() succeeds.
     */
    private class LiveSurface {
        int mIndex;
        int mWidth;
        int mHeight;
        Object mSurface;
        Object mEglSurface;

        LiveSurface() {
            mIndex = 0;
            mWidth = 0;
            mHeight = 0;
            mSurface = null;
            mEglSurface = null;
        }

        /**
         * Does nothing without EGL, a surface or a positive size, or when already created; a new
         * surface that is invalid or cannot be made current is destroyed again, leaving
         * mEglSurface null. On success that surface is left current.
         */
        void createEglSurface() {
            if (mEglProxy == null || mSurface == null) {
                return;
            }

            if (mEglSurface != null) {
                return;
            }

            if (mWidth <= 0 || mHeight <= 0) {
                return;
            }

            mEglSurface = mEglProxy.createWindowSurface(mSurface);
            if (mEglSurface == null) {
                return;
            }

            if (!mEglProxy.isValid(mEglSurface) || mEglProxy.makeCurrent(mEglSurface) < 0) {
                destroyEglSurface();
                return;
            }
        }

        /**
         * Releases the surface only while it is valid, with nothing current; mEglSurface is
         * cleared in every case so a later createEglSurface() can build a new one.
         */
        void destroyEglSurface() {
            if (mEglProxy != null && mEglSurface != null) {
                if (mEglProxy.isValid(mEglSurface)) {
                    mEglProxy.makeNothingCurrent();
                    mEglProxy.releaseSurface(mEglSurface);
                    mEglProxy.makeCurrent(null);
                }
            }
            mEglSurface = null;
        }
    }

    /**
     * Holds at most one entry per index, because setSurface() looks the index up before adding;
     * insertion order is the draw order.
     */
    private final ArrayList<LiveSurface> mLiveSurfaceQueue = new ArrayList<>();

    /**
     * Entries that already hold an EGL surface are skipped by createEglSurface(), so repeated
     * calls create only the missing ones.
     */
    private void createEglSurfaces() {
        if (mEglProxy == null) {
            return;
        }

        if (mLiveSurfaceQueue.size() <= 0) {
            return;
        }

        for (LiveSurface liveSurface : mLiveSurfaceQueue) {
            liveSurface.createEglSurface();
        }
    }

    private void destroyEglSurfaces() {
        if (mEglProxy == null) {
            return;
        }

        if (mLiveSurfaceQueue.size() <= 0) {
            return;
        }

        for (LiveSurface liveSurface : mLiveSurfaceQueue) {
            liveSurface.destroyEglSurface();
        }
    }

    protected LiveSurfaceBaseSurface() {
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(false) {
            @Override
            int beforeDrawSurface() {
                throw new UnsupportedOperationException("BaseRender.EGLSurfaceBaseSurface.TargetBaseSurfaceInterface " +
                        "do not support calling beforeDrawSurface().");
            }

            @Override
            int afterDrawSurface(int drawSurfaceRet) {
                throw new UnsupportedOperationException("BaseRender.EGLSurfaceBaseSurface.TargetBaseSurfaceInterface " +
                        "do not support calling afterDrawSurface().");
            }

            @Override
            int onDrawSurface(long presentationTimeNs) {
                // Long.MIN_VALUE gets 2 with no clear and no draw; otherwise the background is
                // cleared first so areas no render covers show it. A base result of 0 stays 0 and
                // any other becomes 4, which onDrawSurface() still presents.
                if (presentationTimeNs == Long.MIN_VALUE) {
                    return 2;
                }

                BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);

                if (super.onDrawSurface(presentationTimeNs) == 0) {
                    return 0;
                } else {
                    return 4;
                }
            }

            // Fills every output that can be made current with the background colour and swaps it,
            // stamping mPts when mSetPts is set; outputs that cannot be made current are skipped
            // without a log.
            @Override
            void drawSurfaceWithBackgroundColor() {
                for (LiveSurface liveSurface : mLiveSurfaceQueue) {
                    if (mEglProxy.makeCurrent(liveSurface.mEglSurface) >= 0) {
                        BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);

                        if (mSetPts) {
                            mEglProxy.setPresentationTime(liveSurface.mEglSurface, mPts);
                        }

                        if (mEglProxy.swap(liveSurface.mEglSurface) < 0) {
                            LogDebug.e(TAG, "drawSurfaceWithBackgroundColor() error! (mEglProxy.swap() < 0)");
                        }
                    }
                }
            }
        });
    }

    /**
     * This surface cannot be drawn as the source of another target.
     */
    @Override
    protected int drawSurfaceOfSource(SourceBaseSurface sourceSurface, BaseRender baseRender, boolean callByTargetSurface,
                                      int surfaceIndex, BaseRender.DisplayMode displayMode, int viewportX, int viewportY,
                                      int viewportWidth, int viewportHeight, long presentationTimeNs) {
        throw new UnsupportedOperationException("BaseRender.EGLSurfaceBaseSurface do not support calling " +
                "drawSurfaceOfSource().");
    }

    /**
     * True when at least one entry holds a valid EGL surface, so a single live output is enough to
     * start drawing.
     */
    @Override
    protected boolean isReadyToDrawSurface() {
        if (mEglProxy != null) {
            for (LiveSurface liveSurface : mLiveSurfaceQueue) {
                if (liveSurface.mEglSurface != null) {
                    if (mEglProxy.isValid(liveSurface.mEglSurface)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 2 when no output is ready, otherwise 0 whatever the per-output results.
     */
    @Override
    protected int onDrawSurface(long presentationTimeNs) {
        if (!isReadyToDrawSurface()) {
            return 2;
        }

        TargetBaseSurfaceInterface targetInterface = getTargetBaseSurfaceInterface();
        for (LiveSurface liveSurface : mLiveSurfaceQueue) {
            if (mEglProxy.makeCurrent(liveSurface.mEglSurface) < 0) {
                continue;
            }

            // The scale is output size over base size: a 720-wide output on a 1080-wide base gives
            // 720 / 1080 ≈ 0.667, so viewports laid out in base coordinates fit each output.
            float scaleW = 1.0f;
            float scaleH = 1.0f;
            if (liveSurface.mWidth != getSurfaceWidth()) {
                scaleW = (float) liveSurface.mWidth / (float) getSurfaceWidth();
            }
            if (liveSurface.mHeight != getSurfaceHeight()) {
                scaleH = (float) liveSurface.mHeight / (float) getSurfaceHeight();
            }
            setViewportScale(scaleW, scaleH);

            int drawSurfaceRet = targetInterface.onDrawSurface(presentationTimeNs);
            // Both 0 and 4 lead to a swap; other results, such as 2 for Long.MIN_VALUE, are logged
            // with a stack trace and nothing is presented on that output.
            if (drawSurfaceRet == 0 || drawSurfaceRet == 4) {
                if (mSetPts) {
                    mEglProxy.setPresentationTime(liveSurface.mEglSurface, mPts);
                }

                if (mEglProxy.swap(liveSurface.mEglSurface) < 0) {
                    LogDebug.e(TAG, "onDrawSurface() error! (mEglProxy.swap() < 0)");
                }

            } else {
                LogDebug.w(TAG, "onDrawSurface() warning! drawSurfaceRet = " + drawSurfaceRet,
                        new Exception(TAG));
            }
        }

        return 0;
    }

    @Override
    protected void onInitGLResource() {
        createEglSurfaces();
    }

    @Override
    protected void onReleaseGLResource() {
        destroyEglSurfaces();
    }

    /**
     * Must run on the work thread; destroys every EGL surface and drops all entries before the
     * base release.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        for (LiveSurface liveSurface : mLiveSurfaceQueue) {
            liveSurface.destroyEglSurface();
        }
        mLiveSurfaceQueue.clear();

        super.release();
    }

    /**
     * The same surface and size for an existing index returns at once. Otherwise the old EGL
     * surface is destroyed when a context exists, a null surface removes the entry, and a new or
     * updated entry gets its EGL surface now if a context exists, else at onInitGLResource().
     * Calling setSurface(s, 1280, 720, LIVE_SURFACE_INDEX_RTC) twice therefore creates one EGL
     * surface.
     */
    protected void setSurface(Object surface, int width, int height, int index) {
        LiveSurface findLiveSurface = null;
        for (LiveSurface liveSurface : mLiveSurfaceQueue) {
            if (liveSurface.mIndex == index) {
                findLiveSurface = liveSurface;
                break;
            }
        }
        if (findLiveSurface != null) {
            if (findLiveSurface.mSurface == surface && findLiveSurface.mWidth == width &&
                    findLiveSurface.mHeight == height) {
                return;
            }

            if (EglCoreProxy.haveEGLContext()) {
                findLiveSurface.destroyEglSurface();
            }
        }

        if (surface == null) {
            if (findLiveSurface != null) {
                mLiveSurfaceQueue.remove(findLiveSurface);
            }
            return;
        }

        // Outputs backed by a BaseSurfaceTexture get their buffer size set to the requested size;
        // a zero or negative size leaves it unchanged.
        if (surface instanceof SurfaceTextureBaseSurface.BaseSurfaceTexture) {
            if (width > 0 && height > 0) {
                ((SurfaceTextureBaseSurface.BaseSurfaceTexture) surface).setDefaultBufferSize(width, height);
            }
        }

        if (findLiveSurface == null) {
            findLiveSurface = new LiveSurface();
            mLiveSurfaceQueue.add(findLiveSurface);
        }

        findLiveSurface.mIndex = index;
        findLiveSurface.mSurface = surface;
        findLiveSurface.mWidth = width;
        findLiveSurface.mHeight = height;
        if (EglCoreProxy.haveEGLContext()) {
            findLiveSurface.createEglSurface();
        }
    }
}
