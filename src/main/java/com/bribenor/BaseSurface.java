/*
 * Defines a drawing surface tied to one work thread, with an inner target interface that owns a
 * priority-ordered queue of source renders and a background color. init() records the calling
 * thread. Every other public method then checks that it runs on that thread, logging and returning
 * -1 if not; release() unbinds the thread so init() can run again. Subclasses supply the frame
 * drawing and their own GL resources. The inner interface forwards draw requests, size changes and
 * GL resource events to each queued render, and wraps each draw in a target's
 * beforeDrawSurface/afterDrawSurface. Install the interface with setTargetBaseSurfaceInterface;
 * without one, forwarding helpers skip their call and checked operations fail.
 */
package com.bribenor;

import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseSurface {
    private static final String TAG = "BribeNor.BaseSurface";

    /**
     * Result codes shared by the draw methods. The inner interface's draw returns UNAVAILABLE when
     * no render produced a frame, and frame timing counts only OK and WITH_BACKGROUND_COLOR
     * results.
     */
    protected static final int DRAW_SURFACE_ERROR = -1;

    protected static final int DRAW_SURFACE_OK = 0;

    protected static final int DRAW_SURFACE_SKIP = 1;

    protected static final int DRAW_SURFACE_UNAVAILABLE = 2;

    protected static final int DRAW_SURFACE_EOF = 3;

    protected static final int DRAW_SURFACE_WITH_BACKGROUND_COLOR = 4;

    /**
     * Thread that called init(); null before init() and after release(). It is compared by
     * identity with Thread.currentThread() to keep all work on one thread.
     */
    private Thread mWorkThread;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * One-shot request flag consumed by drawSurface(). mDrawSurfaceRet caches the last
     * onDrawSurface result, so later calls without a new request return that result instead of
     * redrawing.
     */
    private boolean mWantDrawSurface;
    private int mDrawSurfaceRet;

    /**
     * Owns the render queue, background color and viewport scale. It may be null, in which case
     * the forwarding helpers do nothing.
     */
    private TargetBaseSurfaceInterface mTargetBaseSurfaceInterface;

    // 抽象的绘制方法，由子类实现
    protected abstract int onDrawSurface(long pts);

    // 初始化GL资源，和onReleaseGLResource()对应
    protected abstract void onInitGLResource();

    // 释放GL资源，和onInitGLResource()对应
    protected abstract void onReleaseGLResource();

    /**
     * Calls onDrawSurface only when setWantDrawSufrace(true) has requested a draw, clearing the
     * request first; otherwise it returns the cached result. Right after init() the cache holds
     * DRAW_SURFACE_UNAVAILABLE, so a call with no pending request returns that.
     */
    protected int drawSurface(long pts) {
        int ret = DRAW_SURFACE_UNAVAILABLE;
        if (mWantDrawSurface) {
            mWantDrawSurface = false;
            mDrawSurfaceRet = onDrawSurface(pts);
            ret = mDrawSurfaceRet;
        } else {
            ret = mDrawSurfaceRet;
        }
        return ret;
    }

    /**
     * Draws one source surface, or just newSourceRender when sourceBaseSurface is null, through a
     * temporary render. The render is added to the queue, rotated and positioned, a draw is
     * forced, and the render is then released. Returns -1 off the work thread, with no target
     * interface, when the source belongs to another thread, or when addSourceRender returns null.
     */
    protected int drawSurfaceOfSource(SourceBaseSurface sourceBaseSurface, BaseRender newSourceRender, boolean multiSourceSurface, int rotateAngle, BaseRender.DisplayMode displayMode, int left, int top, int width, int height, long pts) {
        int ret = -1;
        if (mWorkThread == Thread.currentThread() && mTargetBaseSurfaceInterface != null) {
            if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() == mWorkThread) {
                // Passing a null list, rather than a one-element array holding null, makes
                // addSourceRender skip creating a default render and registering sources.
                SourceBaseSurface sourceBaseSurfaceList[] = null;
                if (sourceBaseSurface != null) {
                    sourceBaseSurfaceList = new SourceBaseSurface[1];
                    sourceBaseSurfaceList[0] = sourceBaseSurface;
                }

                BaseRender sourceRender = mTargetBaseSurfaceInterface.addSourceRender(null, sourceBaseSurfaceList, newSourceRender, multiSourceSurface);
                if (sourceRender != null) {
                    sourceRender.setAngle(rotateAngle);
                    sourceRender.setViewport(displayMode, left, top, width, height);
                    // Setting the request here and in every queued render makes drawSurface call
                    // onDrawSurface even if nothing else asked for a frame.
                    setWantDrawSufrace(true);
                    ret = drawSurface(pts);
                    // Released right after drawing, so this render is used for one frame only.
                    sourceRender.release();
                }
            } else {
                LogDebug.e(TAG, "drawSurfaceOfSource() error! (sourceBaseSurface != null && sourceBaseSurface.getWorkThread() != mWorkThread)");
                ret = -1;
            }
        } else {
            LogDebug.e(TAG, "drawSurfaceOfSource() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
        }
        return ret;
    }

    // 将自己OnDraw到目标窗口
    protected int drawSurfaceOnTarget(BaseSurface targetSurface, long pts) {
        // Draws this surface's render queue into another surface's target. Both surfaces must
        // share the work thread and have the same width and height; otherwise an error is logged
        // and -1 returned. The target's beforeDrawSurface/afterDrawSurface hooks wrap the draw
        // inside the inner interface method.
        int ret = -1;
        if (mWorkThread == Thread.currentThread() && mTargetBaseSurfaceInterface != null) {
            if (targetSurface != null) {
                if (targetSurface.getWorkThread() == mWorkThread) {
                    if (targetSurface.getSurfaceWidth() == mSurfaceWidth && targetSurface.getSurfaceHeight() == mSurfaceHeight) {
                        TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
                        if (targetInterface != null) {
                            ret = mTargetBaseSurfaceInterface.drawSurfaceOnTarget(targetInterface, pts);
                        } else {
                            LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetInterface == null)");
                        }
                    } else {
                        LogDebug.e(TAG, "drawSurfaceOnTarget() error! framebuffer.getSurfaceWidth() = " + targetSurface.getSurfaceWidth() + ", mSurfaceWidth = " + mSurfaceWidth + ", framebuffer.getSurfaceHeight() = " + targetSurface.getSurfaceHeight() + ", mSurfaceHeight = " + mSurfaceHeight);
                    }
                } else {
                    LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetSurface == null || targetSurface.getWorkThread() != mWorkThread)");
                }
            } else {
                LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetSurface == null || targetSurface.getWorkThread() != mWorkThread)");
            }
        } else {
            LogDebug.e(TAG, "drawSurfaceOnTarget() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
        }
        return ret;
    }

    /**
     * Clears this surface to its stored background color between its own before and after draw
     * hooks; nothing happens without a target interface.
     */
    protected void drawSurfaceWithBackgroundColor() {
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.drawSurfaceWithBackgroundColor();
        }
    }

    /**
     * Returns -1 off the work thread. A real size is never negative, because setSurfaceSize
     * rejects negative values.
     */
    public int getSurfaceHeight() {
        int ret = -1;
        if (mWorkThread == Thread.currentThread()) {
            ret = mSurfaceHeight;
        } else {
            LogDebug.e(TAG, "getSurfaceHeight() error! (mWorkThread != Thread.currentThread())");
        }
        return ret;
    }

    /**
     * Same thread rule as getSurfaceHeight: -1 off the work thread.
     */
    public int getSurfaceWidth() {
        int ret = -1;
        if (mWorkThread == Thread.currentThread()) {
            ret = mSurfaceWidth;
        } else {
            LogDebug.e(TAG, "getSurfaceWidth() error! (mWorkThread != Thread.currentThread())");
        }
        return ret;
    }

    protected TargetBaseSurfaceInterface getTargetBaseSurfaceInterface() {
        return mTargetBaseSurfaceInterface;
    }

    /**
     * Defaults to 1 with no interface, which matches the inner interface's starting scale.
     */
    protected float getViewportHeightScale() {
        float ret = 1f;
        if (mTargetBaseSurfaceInterface != null) {
            ret = mTargetBaseSurfaceInterface.getViewportHeightScale();
        }
        return ret;
    }

    protected float getViewportWidthScale() {
        float ret = 1f;
        if (mTargetBaseSurfaceInterface != null) {
            ret = mTargetBaseSurfaceInterface.getViewportWidthScale();
        }
        return ret;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Binds the surface to the calling thread and resets the draw state and the size to 0; a
     * second call before release() fails with -1. The background becomes opaque black only if an
     * interface is already installed; otherwise the interface's color fields keep their current
     * values.
     */
    public int init() {
        int ret = 0;
        if (mWorkThread == null) {
            mWorkThread = Thread.currentThread();
            mWantDrawSurface = false;
            mDrawSurfaceRet = DRAW_SURFACE_UNAVAILABLE;
            if (mTargetBaseSurfaceInterface != null) {
                mTargetBaseSurfaceInterface.setBackgroundColor(0f, 0f, 0f, 1f);
            }
            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
        } else {
            ret = -1;
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
        }
        return ret;
    }

    /**
     * Requires init() but does not check the calling thread. The subclass creates its own
     * resources before any queued render creates its resources.
     */
    protected void initAllGLResource() {
        if (mWorkThread != null) {
            onInitGLResource();
            if (mTargetBaseSurfaceInterface != null) {
                mTargetBaseSurfaceInterface.initAllGLResource();
            }
        }
    }

    /**
     * 必须在调用init()的线程中调用
     */
    public void release() {
        // Releases every queued render and drops the interface, then clears the work thread so
        // init() can run again. Because the interface reference becomes null, a new interface must
        // be installed for later work.
        if (mWorkThread == Thread.currentThread()) {
            if (mTargetBaseSurfaceInterface != null) {
                mTargetBaseSurfaceInterface.release();
                mTargetBaseSurfaceInterface = null;
            }
            mWorkThread = null;
        } else {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
        }
    }

    /**
     * Same order as initAllGLResource: the subclass releases first, then each queued render.
     */
    protected void releaseAllGLResource() {
        if (mWorkThread != null) {
            onReleaseGLResource();
            if (mTargetBaseSurfaceInterface != null) {
                mTargetBaseSurfaceInterface.releaseAllGLResource();
            }
        }
    }

    /**
     * Recreates only the subclass's GL resources, releasing before initialising. The queued
     * renders' resources are left alone, unlike in releaseAllGLResource and initAllGLResource.
     */
    public int resetGLResource() {
        int ret = 0;
        if (mWorkThread == Thread.currentThread()) {
            onReleaseGLResource();
            onInitGLResource();
        } else {
            ret = -1;
            LogDebug.e(TAG, "resetGLResource() error! (mWorkThread != Thread.currentThread())");
        }
        return ret;
    }

    // 设置背景色，范围0f~1f
    public int setBackgroundColor(float red, float green, float blue, float alpha) {
        // Each channel is stored after BaseGLUtils.getSaturatedColor and used for the clear before
        // the first drawn render.
        int ret = 0;
        if (mWorkThread == Thread.currentThread() && mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.setBackgroundColor(red, green, blue, alpha);
        } else {
            ret = -1;
            LogDebug.e(TAG, "setBackgroundColor() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
        }

        return ret;
    }

    /**
     * Only renders with priority 0 or lower may be moved. After the move a re-sort runs, so the
     * render ends first among renders of its own priority, which is not always index 0.
     */
    public int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender) {
        int ret = 0;
        if (mWorkThread == Thread.currentThread() && mTargetBaseSurfaceInterface != null) {
            if (sourceRender != null && sourceRender.getWorkThread() == mWorkThread) {
                if (sourceRender.getRenderPriority() <= 0) {
                    ret = mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheBottom(sourceRender);
                } else {
                    LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender.getRenderPriority() > BaseRender.DEFAULT_RENDER_PRIORITY)");
                    ret = -1;
                }
            } else {
                LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
                ret = -1;
            }
        } else {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            ret = -1;
        }
        return ret;
    }

    /**
     * Like the bottom variant, but the render is appended and then placed before the first render
     * of higher priority, ending last in its priority group. The queue is drawn in order, so this
     * draws it over earlier renders.
     */
    public int setSourceRenderZOrderAtTheTop(BaseRender sourceRender) {
        int ret = 0;
        if (mWorkThread == Thread.currentThread() && mTargetBaseSurfaceInterface != null) {
            if (sourceRender != null && sourceRender.getWorkThread() == mWorkThread) {
                if (sourceRender.getRenderPriority() <= 0) {
                    ret = mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheTop(sourceRender);
                } else {
                    LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender.getRenderPriority() > BaseRender.DEFAULT_RENDER_PRIORITY)");
                    ret = -1;
                }
            } else {
                LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
                ret = -1;
            }
        } else {
            LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
            ret = -1;
        }
        return ret;
    }

    // 尺寸改变返回0，尺寸未变返回1，出错返回-1
    public int setSurfaceSize(int width, int height) {
        // Zero sizes are accepted and negative ones rejected. Renders are notified only when a
        // dimension actually changes; for example, setting 640x480 twice returns 0 and then 1.
        int ret = 0;
        if (mWorkThread == Thread.currentThread()) {
            if (width >= 0 && height >= 0) {
                if (mSurfaceWidth != width || mSurfaceHeight != height) {
                    mSurfaceWidth = width;
                    mSurfaceHeight = height;
                    if (mTargetBaseSurfaceInterface != null) {
                        mTargetBaseSurfaceInterface.surfaceSizeChanged();
                    }
                } else ret = 1;
            } else {
                ret = -1;
                LogDebug.e(TAG, "setSurfaceSize() error! width = " + width + ", height = " + height);
            }
        } else {
            ret = -1;
            LogDebug.e(TAG, "setSurfaceSize() error! (mWorkThread != Thread.currentThread())");
        }
        return ret;
    }

    /**
     * Install before init() if init()'s default background should apply.
     */
    protected void setTargetBaseSurfaceInterface(TargetBaseSurfaceInterface targetBaseSurfaceInterface) {
        mTargetBaseSurfaceInterface = targetBaseSurfaceInterface;
    }

    protected void setTargetBaseSurfaceVerticalFlip(boolean verticalFlip) {
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.setVerticalFlip(verticalFlip);
        }
    }

    protected void setViewportScale(float viewportWidthScale, float viewportHeightScale) {
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.setViewportScale(viewportWidthScale, viewportHeightScale);
        }
    }

    /**
     * Sets the local request and forwards it to each render now in the queue; renders added later
     * do not get it.
     */
    protected void setWantDrawSufrace(boolean wantDrawSurface) {
        mWantDrawSurface = wantDrawSurface;
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.setWantDrawSufrace(wantDrawSurface);
        }
    }

    protected void sortRenderByPriority(BaseRender render) {
        if (mTargetBaseSurfaceInterface != null) {
            mTargetBaseSurfaceInterface.sortRenderByPriority(render);
        }
    }

    // 管理绘制到本Surface上的源渲染器队列、背景色和视口缩放
    abstract class TargetBaseSurfaceInterface {
        private static final String TAG = "BribeNor.BaseSurface.TargetBaseSurfaceInterface";

        /**
         * Background clear color, stored after saturation; all zero until setBackgroundColor runs.
         */
        float mBackgroundAlpha;
        float mBackgroundBlue;
        float mBackgroundGreen;
        float mBackgroundRed;

        /**
         * Renders drawn onto this surface, kept in ascending priority order, so later entries are
         * drawn after earlier ones. The perf counters add up every counted frame and are never
         * reset.
         */
        ArrayList<BaseRender> mSourceRenderQueue = new ArrayList<>();
        long mPerfAccumulatedFrameMs;
        long mPerfFrameCount;

        /**
         * Only positive values replace these scales; both start at 1.
         */
        float mViewportHeightScale = 1f;
        float mViewportWidthScale = 1f;
        boolean mVerticalFlip;

        TargetBaseSurfaceInterface(boolean verticalFlip) {
            mVerticalFlip = verticalFlip;
        }

        /**
         * If no render is given, the first source surface creates a default one. The render is
         * initialised against the outer surface; on failure null is returned and nothing is
         * registered. On success each non-null source is told about the render, and the render is
         * appended and moved into its priority slot.
         */
        BaseRender addSourceRender(BaseModel baseModels[], SourceBaseSurface sourceBaseSurfaces[], BaseRender newSourceRender, boolean multiSourceSurface) {
            BaseRender ret = newSourceRender;
            if (newSourceRender == null && sourceBaseSurfaces != null && sourceBaseSurfaces[0] != null) {
                ret = sourceBaseSurfaces[0].newDefaultBaseRender();
            }

            if (ret != null) {
                if (ret.init(baseModels, sourceBaseSurfaces, BaseSurface.this, multiSourceSurface) < 0) {
                    ret = null;
                } else {
                    if (sourceBaseSurfaces != null) {
                        for (SourceBaseSurface sourceBaseSurface : sourceBaseSurfaces) {
                            if (sourceBaseSurface != null) {
                                sourceBaseSurface.addTargetRender(ret);
                            }
                        }
                    }
                    mSourceRenderQueue.add(ret);
                    sortRenderByPriority(ret);
                }
            }
            return ret;
        }

        abstract int afterDrawSurface(int drawResult);

        abstract int beforeDrawSurface();

        /**
         * beforeDrawSurface and afterDrawSurface run on the destination interface, but the queue
         * drawn is this one's. A result other than OK from the before hook skips drawing and is
         * returned as it is. The timing is in whole milliseconds and covers the whole sequence.
         */
        int drawSurfaceOnTarget(TargetBaseSurfaceInterface targetInterface, long pts) {
            long perfStartMs = System.currentTimeMillis();
            int ret = targetInterface.beforeDrawSurface();
            if (ret == DRAW_SURFACE_OK) {
                int drawRet = onDrawSurface(pts);
                ret = targetInterface.afterDrawSurface(drawRet);
            }
            long perfEndMs = System.currentTimeMillis();
            // 只统计实际发生渲染的帧
            if (ret == DRAW_SURFACE_OK || ret == DRAW_SURFACE_WITH_BACKGROUND_COLOR) {
                updateDrawPerfStats(perfEndMs - perfStartMs);
            }
            return ret;
        }

        /**
         * The before hook's result controls both the clear and afterDrawSurface, so a failed
         * before hook means the after hook is not called.
         */
        void drawSurfaceWithBackgroundColor() {
            if (beforeDrawSurface() == DRAW_SURFACE_OK) {
                BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
                afterDrawSurface(DRAW_SURFACE_OK);
            }
        }

        /**
         * Returns the one render whose sources include the given surface. It returns null when
         * none matches, and also when two or more match, so a duplicate is never picked.
         */
        BaseRender getSourceRender(BaseSurface sourceBaseSurface) {
            BaseRender ret = null;
            for (BaseRender render : mSourceRenderQueue) {
                if (render.isSourceSurface(sourceBaseSurface)) {
                    if (ret == null) {
                        ret = render;
                    } else {
                        LogDebug.e(TAG, "getSourceRender() error! (sourceSurface is appears more than once.)");
                        ret = null;
                        break;
                    }
                }
            }
            return ret;
        }

        float getViewportHeightScale() {
            return mViewportHeightScale;
        }

        float getViewportWidthScale() {
            return mViewportWidthScale;
        }

        void initAllGLResource() {
            for (BaseRender render : mSourceRenderQueue) {
                render.onInitGLResource();
            }
        }

        boolean isVerticalFlip() {
            return mVerticalFlip;
        }

        /**
         * Each render first draws its sources, and only renders reporting OK then draw onto the
         * target. The clear is done once, just before the first such render; if no render reports
         * OK the surface is not cleared and UNAVAILABLE is returned. Example: results [SKIP, OK,
         * OK] clear before the second render, draw the second and third, and return OK.
         */
        int onDrawSurface(long pts) {
            int ret = DRAW_SURFACE_UNAVAILABLE;
            for (BaseRender render : mSourceRenderQueue) {
                int drawRet = render.drawSourceSurfaces(pts);
                if (drawRet == DRAW_SURFACE_OK) {
                    if (ret == DRAW_SURFACE_UNAVAILABLE) {
                        // 第一个可绘制的渲染器之前先用背景色清屏
                        BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
                        ret = DRAW_SURFACE_OK;
                    }
                    render.drawTargetSurface(pts);
                }
            }
            return ret;
        }

        /**
         * Each render leaves the queue before its release runs, so a release that calls back into
         * removeSourceRender finds nothing to remove, and the loop still ends.
         */
        void release() {
            while (mSourceRenderQueue.size() > 0) {
                mSourceRenderQueue.remove(0).release();
            }
        }

        void releaseAllGLResource() {
            for (BaseRender render : mSourceRenderQueue) {
                render.onReleaseGLResource();
            }
        }

        /**
         * Removes the render matching by equals; a render not in the queue is ignored.
         */
        void removeSourceRender(BaseRender sourceRender) {
            mSourceRenderQueue.remove(sourceRender);
        }

        void setBackgroundColor(float red, float green, float blue, float alpha) {
            mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
            mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
            mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
            mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);
        }

        /**
         * Moves the render to index 0 and re-sorts; returns -1 if it isn't queued. The removal
         * inside the for-each is followed at once by break, so the iterator is not advanced after
         * the list changes.
         */
        int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender) {
            int ret = -1;
            for (BaseRender render : mSourceRenderQueue) {
                if (render == sourceRender) {
                    mSourceRenderQueue.remove(render);
                    mSourceRenderQueue.add(0, render);
                    sortRenderByPriority(render);
                    ret = 0;
                    break;
                }
            }
            return ret;
        }

        int setSourceRenderZOrderAtTheTop(BaseRender sourceRender) {
            int ret = -1;
            for (BaseRender render : mSourceRenderQueue) {
                if (render == sourceRender) {
                    mSourceRenderQueue.remove(render);
                    mSourceRenderQueue.add(render);
                    sortRenderByPriority(render);
                    ret = 0;
                    break;
                }
            }
            return ret;
        }

        void setVerticalFlip(boolean verticalFlip) {
            mVerticalFlip = verticalFlip;
        }

        /**
         * A zero or negative argument keeps the current scale, so passing 0 for one axis updates
         * only the other.
         */
        void setViewportScale(float viewportWidthScale, float viewportHeightScale) {
            if (viewportWidthScale > 0) {
                mViewportWidthScale = viewportWidthScale;
            }

            if (viewportHeightScale > 0) {
                mViewportHeightScale = viewportHeightScale;
            }
        }

        void setWantDrawSufrace(boolean wantDrawSurface) {
            for (BaseRender render : mSourceRenderQueue) {
                render.setWantDrawSurface(wantDrawSurface);
            }
        }

        /**
         * Moves only targetRender and assumes the rest of the queue is already in ascending order.
         * The first pass notes the first render before the target with strictly higher priority;
         * if one exists, the target moves to that index. Otherwise a second pass steps over the
         * following renders of strictly lower priority and puts the target before the first equal
         * or higher one. Renders of equal priority never pass each other.
         */
        void sortRenderByPriority(BaseRender targetRender) {
            int position = -1;
            int i;
            for (i = 0; i < mSourceRenderQueue.size(); i++) {
                BaseRender render = mSourceRenderQueue.get(i);
                if (!targetRender.equals(render)) {
                    if (position < 0 && render.getRenderPriority() > targetRender.getRenderPriority()) {
                        position = i;
                    }
                } else {
                    if (position >= 0) {
                        // Example: priorities [1, 3, 2] with the target last; position becomes 1,
                        // giving [1, 2, 3].
                        mSourceRenderQueue.remove(i);
                        mSourceRenderQueue.add(position, targetRender);
                        return;
                    }
                    break;
                }
            }

            // i equals the queue size when the target isn't queued, and then the queue is left
            // unchanged.
            if (i < mSourceRenderQueue.size()) {
                int j = i + 1;
                while (j < mSourceRenderQueue.size()) {
                    BaseRender render = mSourceRenderQueue.get(j);
                    if (render.getRenderPriority() < targetRender.getRenderPriority()) {
                        j++;
                    } else break;
                }

                // Example: [2, 0, 1, 5] with the target first stops at j = 3. Removing index 0
                // shifts the rest down, so inserting at j - 1 = 2 gives [0, 1, 2, 5].
                if (j > i + 1) {
                    mSourceRenderQueue.remove(i);
                    mSourceRenderQueue.add(j - 1, targetRender);
                }
            }
        }

        /**
         * Called from setSurfaceSize only when a dimension changed.
         */
        void surfaceSizeChanged() {
            for (BaseRender render : mSourceRenderQueue) {
                render.targetSurfaceSizeChanged();
            }
        }

        /**
         * Does nothing while the queue is empty. It logs on every 120th counted frame: fps comes
         * from the latest frame alone, while the averages cover all counted frames so far.
         * Example: 120 frames totalling 2000 ms give avgFrameCostMs 16.667 and avgFps 60.00; a
         * last frame timed at 0 ms prints fps 0.00.
         */
        private void updateDrawPerfStats(long frameCostMs) {
            int renderCount = mSourceRenderQueue.size();
            if (renderCount <= 0) {
                return;
            }

            mPerfFrameCount++;
            mPerfAccumulatedFrameMs += frameCostMs;
            if (mPerfFrameCount % 120 != 0) {
                return;
            }

            double currentFps = frameCostMs > 0 ? 1000.0 / frameCostMs : 0.0;
            double avgFrameCostMs = mPerfFrameCount > 0 ? (double) mPerfAccumulatedFrameMs / mPerfFrameCount : 0.0;
            double avgFps = avgFrameCostMs > 0 ? 1000.0 / avgFrameCostMs : 0.0;
            LogDebug.i(TAG, "drawPerf frames=" + mPerfFrameCount
                    + " surface=" + BaseSurface.this.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(BaseSurface.this))
                    + " renders=" + renderCount
                    + " frameMs=" + String.format(Locale.US, "%.3f", (double) frameCostMs)
                    + " fps=" + String.format(Locale.US, "%.2f", currentFps)
                    + " avgFrameCostMs=" + String.format(Locale.US, "%.3f", avgFrameCostMs)
                    + " avgFps=" + String.format(Locale.US, "%.2f", avgFps));
        }
    }
}
