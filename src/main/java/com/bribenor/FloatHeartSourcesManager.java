/*
 * Decodes a list of PNG files into bitmap-backed source surfaces and animates one of them as a
 * heart moving through a view rectangle on a target surface. init() must run first; it fills
 * mBitmaps and mSourceBaseSurfaces in parallel, one entry per path, and the path's index is the
 * index later passed to showFloatHeart(). showFloatHeart() attaches a FloatHeartBaseRender to the
 * target through its TargetBaseSurfaceInterface and records the returned render in
 * mBaseRenderQueue, which setVisibleOnTarget(), releaseBaseRender() and release() then walk. Each
 * render grows the heart during state 1, holds it at full size while its percentage falls during
 * state 2, drifts it sideways at random, and calls the listener when its timer reaches the sum of
 * both durations.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.Random;

public class FloatHeartSourcesManager extends SourceBaseSurfacesManager {
    private static final String TAG = "BaseRender.FloatHeartTexturesManager";

    /**
     * Holds every non-null render returned by showFloatHeart(); release() drains it and
     * releaseBaseRender() removes single entries.
     */
    private ArrayList<BaseRender> mBaseRenderQueue = new ArrayList<>();

    /**
     * Called from a render's draw step on the frame that ends state 2, with that render, which can
     * then be passed to releaseBaseRender().
     */
    public interface FloatHeartBaseRenderListener {
        void onFinishShowingFloatHeart(BaseRender baseRender);
    }

    /**
     * Decoded images in the same order and length as mSourceBaseSurfaces, kept so release() can
     * recycle them.
     */
    private Bitmap[] mBitmaps;
    private FloatHeartBaseRenderListener mListener;
    /**
     * Counted in draw calls, not time: the render advances its timer by one per
     * onDrawTargetSurface() call.
     */
    private int mState1Duration;
    private int mState2Duration;

    /**
     * Returns -1 for null or empty paths, a null listener, a failing super.init() or any file that
     * does not decode; otherwise 0.
     */
    public int init(String[] pngPathList, int state1Duration, int state2Duration,
                    FloatHeartBaseRenderListener listener) {
        if (pngPathList == null || pngPathList.length <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (imageUrls == null || imageUrls.length <= 0 || listener == null)");
            return -1;
        }

        // First: call super.init(), 首先: 调用super.init()
        if (super.init() < 0) {
            return -1;
        }

        // Setup, 安装资源
        mSourceBaseSurfaces = new SourceBaseSurface[pngPathList.length];
        // Both arrays are sized before decoding, so a failure partway leaves trailing null entries
        // in mBitmaps, which release() skips.
        mBitmaps = new Bitmap[pngPathList.length];
        for (int i = 0; i < pngPathList.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(pngPathList[i]);
            if (bitmap == null) {
                LogDebug.e(TAG, "init() error! (BitmapFactory.decodeFile() == null)");
                // Frees the bitmaps decoded so far and the base resources; this only takes effect
                // on the work thread, since release() checks that first.
                release();
                return -1;
            }

            BitmapBaseSurface bitmapSurface = new BitmapBaseSurface();
            bitmapSurface.init(bitmap, false);

            mBitmaps[i] = bitmap;
            mSourceBaseSurfaces[i] = bitmapSurface;
        }

        mState1Duration = state1Duration;
        mState2Duration = state2Duration;

        mListener = listener;

        return 0;
    }

    /**
     * Must run on the work thread; called elsewhere it logs and returns without freeing anything.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        //Release mBaseRenderQueue
        while (!mBaseRenderQueue.isEmpty()) {
            // Renders are released before the bitmaps they draw from are recycled and before
            // super.release(); the remove() inside releaseBaseRender() finds nothing here because
            // the entry is already taken out.
            BaseRender baseRender = mBaseRenderQueue.remove(0);
            if (baseRender != null) {
                releaseBaseRender(baseRender);
            }
        }

        //Release mBitmaps
        if (mBitmaps != null) {
            for (int i = 0; i < mBitmaps.length; i++) {
                Bitmap bitmap = mBitmaps[i];
                if (bitmap != null) {
                    // Entries are nulled after recycle() so a second pass over the array skips
                    // them.
                    bitmap.recycle();
                    mBitmaps[i] = null;
                }
            }
            mBitmaps = null;
        }

        mListener = null;

        super.release();
    }

    /**
     * Removes the render from the queue, if present, and releases it; there is no work-thread
     * check here.
     */
    public void releaseBaseRender(BaseRender baseRender) {
        if (baseRender != null) {
            mBaseRenderQueue.remove(baseRender);
            baseRender.release();
        }
    }

    /**
     * Shows or hides each tracked render drawing onto targetSurface; returns -1 off the work
     * thread and 0 otherwise, even when none matched.
     */
    public int setVisibleOnTarget(BaseSurface targetSurface, boolean isVisible) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setVisible() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        for (BaseRender baseRender : mBaseRenderQueue) {
            if (baseRender != null) {
                if (baseRender.isTargetSurface(targetSurface)) {
                    baseRender.setVisible(isVisible);
                }
            }
        }

        return 0;
    }

    /**
     * Returns null when off the work thread, before init(), for an index out of range, a null
     * target or one on another work thread, a heart larger than the view in either dimension, or a
     * target without an interface.
     */
    public BaseRender showFloatHeart(int index, BaseSurface targetSurface, int viewX, int viewY, int viewWidth,
                                     int viewHeight, int maxFloatHeartWidth, int maxFloatHeartHeight) {
        if (getWorkThread() != Thread.currentThread() || mSourceBaseSurfaces == null) {
            LogDebug.e(TAG, "showFloatHeart() error! (getWorkThread() != Thread.currentThread() " +
                    "|| mSourceBaseSurfaces == null)");
            return null;
        }

        if (index < 0 || index >= mSourceBaseSurfaces.length) {
            LogDebug.e(TAG, "showFloatHeart() error! index = " + index + ", mSourceBaseSurfaces.length = " +
                    mSourceBaseSurfaces.length);
            return null;
        }

        if (targetSurface == null || targetSurface.getWorkThread() != getWorkThread()) {
            LogDebug.e(TAG, "showFloatHeart() error! (targetSurface == null " +
                    "|| targetSurface.getWorkThread() != getWorkThread())");
            return null;
        }

        // Keeps the sideways clamp range valid: the heart's centre must fit between viewX +
        // maxWidth/2 and viewX + viewWidth - maxWidth/2.
        if (maxFloatHeartWidth > viewWidth || maxFloatHeartHeight > viewHeight) {
            LogDebug.e(TAG, "showFloatHeart() error! viewWidth = " + viewWidth +
                    ", viewHeight = " + viewHeight + ", maxFloatHeartWidth = " + maxFloatHeartWidth +
                    ", maxFloatHeartHeight = " + maxFloatHeartHeight);
            return null;
        }

        BaseSurface.TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
        if (targetInterface == null) {
            LogDebug.e(TAG, "showFloatHeart() error! (targetInterface == null)");
            return null;
        }

        // The render receives only the chosen image's source surface; a null result is returned
        // but not tracked.
        BaseRender baseRender = targetInterface.addSourceRender(null,
                new SourceBaseSurface[]{mSourceBaseSurfaces[index]},
                new FloatHeartBaseRender(viewX, viewY, viewWidth, viewHeight, maxFloatHeartWidth, maxFloatHeartHeight), true);
        if (baseRender != null) {
            mBaseRenderQueue.add(baseRender);
        }

        return baseRender;
    }

    /**
     * Per-heart animation state; it reads mState1Duration, mState2Duration and mListener from the
     * enclosing manager.
     */
    private class FloatHeartBaseRender extends BaseFilterBaseRender {
        private int mViewX;
        private int mViewY;
        private int mViewWidth;
        private int mViewHeight;
        private int mMaxFloatHeartWidth;
        private int mMaxFloatHeartHeight;

        /**
         * Horizontal centre of the heart, starting at the view's middle and kept inside the view
         * by the clamps in onDrawTargetSurface().
         */
        private int mFloatHeartX;

        /**
         * Draw-call counter running from 0 up to mState1Duration + mState2Duration.
         */
        private int mTimer;

        Random mRandom = new Random();

        /**
         * Pixels added to mFloatHeartX per draw call; re-rolled three times per run.
         */
        int mRandSpeed;

        FloatHeartBaseRender(int viewX, int viewY, int viewWidth, int viewHeight,
                             int maxFloatHeartWidth, int maxFloatHeartHeight) {
            super(148);
            mViewX = viewX;
            mViewY = viewY;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mMaxFloatHeartWidth = maxFloatHeartWidth;
            mMaxFloatHeartHeight = maxFloatHeartHeight;

            mFloatHeartX = viewX + viewWidth / 2;

            mTimer = 0;
            mRandSpeed = 0;
        }

        /**
         * Lays out one frame from mTimer. Y moves linearly over the whole run from mViewY to
         * mViewY + viewHeight - maxHeight: viewY 0, viewHeight 500, max height 100 and durations
         * 30 and 70 give y = 400 * 50 / 100 = 200 at timer 50. Once the timer reaches the total,
         * the method returns before drawing, so the finish callback fires only on the frame that
         * reaches it.
         */
        @Override
        protected void onDrawTargetSurface(long currentSurfaceTime) {
            //根据计时计算当前的 Y 坐标
            int viewY = mViewY + (mViewHeight - mMaxFloatHeartHeight) * mTimer / (mState1Duration + mState2Duration);
            if (mTimer < mState1Duration) {
                // State 1 scales size linearly from 0 around mFloatHeartX: max width 80, state 1
                // of 20 frames and timer 5 give a width of 20.
                int heartWidth = mMaxFloatHeartWidth * mTimer / mState1Duration;
                int heartHeight = mMaxFloatHeartHeight * mTimer / mState1Duration;
                setViewport(DisplayMode.FULL, mFloatHeartX - heartWidth / 2, viewY, heartWidth, heartHeight);
            } else if (mTimer < mState1Duration + mState2Duration) {
                setViewport(DisplayMode.FULL, mFloatHeartX - mMaxFloatHeartWidth / 2, viewY, mMaxFloatHeartWidth, mMaxFloatHeartHeight);
                // State 2 holds full size while the percentage falls from 100 toward 0: durations
                // 30 and 70 at timer 65 give (100 - 65) * 100 / 70 = 50.
                setPercentage((mState1Duration + mState2Duration - mTimer) * 100 / mState2Duration);
            } else {
                // Past the end nothing is drawn and the timer stops advancing.
                return;
            }

            super.onDrawTargetSurface(currentSurfaceTime);

            //在开始、第二阶段开始及第二阶段中点时更新随机速度.
            if (mTimer == 0 || mTimer == mState1Duration
                    || mTimer == mState1Duration + mState2Duration / 2) {
                // Speed is re-rolled at timer 0, at the start of state 2 and at state 2's
                // midpoint, each over the frames left until the next roll. maxSpeed is the
                // distance to the right clamp over those frames and minSpeed the distance to the
                // left one, each capped at 10 pixels per frame: viewX 0, width 400, max width 80,
                // centre 200 and state 1 of 20 give (400 - 40 - 200) / 20 = 8 and (40 - 200) / 20
                // = -8.
                int randomTime = mTimer == 0 ? mState1Duration : mState2Duration / 2;
                int maxSpeed = (mViewX + mViewWidth - mMaxFloatHeartWidth / 2 - mFloatHeartX) / randomTime;
                int minSpeed = (mViewX + mMaxFloatHeartWidth / 2 - mFloatHeartX) / randomTime;
                if (maxSpeed > 10) {
                    maxSpeed = 10;
                }
                if (minSpeed < -10) {
                    minSpeed = -10;
                }
                int range = (maxSpeed - minSpeed);
                // The roll is centred on 0 with width range, not drawn from minSpeed..maxSpeed:
                // range 16 yields -8..7, and a range of 0 or less gives no drift.
                mRandSpeed = range > 0 ? mRandom.nextInt(range) - range / 2 : 0;
            }

            //根据随机速度改变X 坐标
            mFloatHeartX = mFloatHeartX + mRandSpeed;
            // A heart whose right edge reaches or passes the view's right edge is placed exactly
            // against it.
            if (mFloatHeartX + mMaxFloatHeartWidth / 2 >= mViewX + mViewWidth) {
                mFloatHeartX = mViewX + mViewWidth - mMaxFloatHeartWidth / 2;
            }
            if (mFloatHeartX - mMaxFloatHeartWidth / 2 < mViewX) {
                mFloatHeartX = mViewX + mMaxFloatHeartWidth / 2;
            }

            // The frame that brings the timer to the total notifies the listener with this render.
            if (++mTimer >= mState1Duration + mState2Duration) {
                if (mListener != null) {
                    mListener.onFinishShowingFloatHeart(FloatHeartBaseRender.this);
                }
            }
        }
    }
}
