/*
 * Runs a camera render pass through an optional beauty and makeup RenderManager, and falls back to
 * the parent's plain drawing when no manager exists. The openByteMakeup or openRIMakeup call
 * builds the manager on the work thread, and open then starts a pelnotec detection thread. Camera
 * buffers from onBufferAvailable are queued to that thread, which pushes YUV into the manager and
 * writes a mask. Three mask slots rotate under mPelnotecLock: detecting, then idle, then
 * rendering. The render side takes the newest finished mask through mTextureInterface. Most public
 * methods reject callers that are not on the work thread.
 */
package com.bribenor;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.Pelnotec.PelnotecManager;
import com.zalnenix.MPUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseModel;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.Utils.BaseUtils;
import com.alberen.base.RenderManager;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.utils.EffectParams;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.RenderErrCb;
import com.utils.thread.BaseThreadEx;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

/**
 * Draws through mRenderManager when one exists. It also receives detection buffers as an MPUtils
 * buffer listener.
 */
public class RenderManagerBaseRender extends SquareTexturesBaseRender implements MPUtils.OnBufferAvailableListener {

    private final static String TAG = "BaseRender.RenderManagerBaseRender";

    /**
     * One slot of the three-way mask rotation. It holds the mask pixels, its 4x4 matrix and the
     * reduced width and height used to size the pixel buffer.
     */
    private static class PelnotecMaskBuf {
        PelnotecManager.PelnotecMask pelnotecMask = new PelnotecManager.PelnotecMask();
        int width;
        int height;
        /**
         * True only while the slot holds a finished mask that the render side has not yet taken.
         * Detection sets it and onDetectPelnotec clears it.
         */
        boolean vaild;

        /**
         * Drops the pixel buffer and matrix, so a released slot must not be handed back to the
         * manager. destroyPelnotecThread nulls each slot after calling this.
         */
        void release() {
            if (pelnotecMask != null) {
                pelnotecMask.buf = null;
                pelnotecMask.matrix = null;
            }
            vaild = false;
        }
    }
    private final RenderErrCb mRenderErrListener;
    private final WeakReference<Context> mWeakContext;
    private final FaceDetectCb mFaceDetectListener;
    private final int mFaceScale;
    private String mPelnotecModelPath;
    private PelnotecDetectCb mPelnotecDetectListener;
    private BaseThreadEx mPelnotecThread;
    /**
     * Slot being filled by the pelnotec thread. It is touched only inside queued jobs, apart from
     * teardown.
     */
    private PelnotecMaskBuf mDetectingPelnotecMask;
    /**
     * Slot whose mask is returned to the manager for drawing.
     */
    private PelnotecMaskBuf mRenderingPelnotecMask;
    /**
     * Latest finished mask waiting to be picked up. Swaps with it happen only under mPelnotecLock.
     */
    private PelnotecMaskBuf mIdlePelnotecMask;
    /**
     * Guards the idle slot between the pelnotec thread and the render-side onDetectPelnotec.
     */
    private final Object mPelnotecLock = new Object();

    private RenderManager mRenderManager;
    private int mCameraWidth;
    private int mCameraHeight;
    private int mCameraRotate;
    /**
     * -1 until onConfigGLResource runs. It is 0 for an external OES source texture and 1
     * otherwise, and reaches the manager through getShaderStyle.
     */
    private int mShaderStyle = -1;
    /**
     * -1 means no manager of a known kind. 0 is RI makeup and 1 is byte makeup. The open methods
     * rebuild the manager only when this differs from the requested kind.
     */
    private int mBeautyType = -1;

    /**
     * Stores camera geometry, the model path and the detect listener, which createRenderManager
     * later hands to RenderManager.init.
     */
    protected RenderManagerBaseRender(RenderErrCb renderErrListener, Context context,
                                      int cameraWidth, int cameraHeight, int cameraRotate, FaceDetectCb faceDetectListener,
                                      int faceScale, String pelnotecModelPath, PelnotecDetectCb pelnotecDetectListener) {
        mRenderErrListener = renderErrListener;
        mWeakContext = new WeakReference<>(context);
        mCameraWidth = cameraWidth;
        mCameraHeight = cameraHeight;
        mCameraRotate = cameraRotate;
        mFaceDetectListener = faceDetectListener;
        mFaceScale = faceScale;
        mPelnotecModelPath = pelnotecModelPath;
        mPelnotecDetectListener = pelnotecDetectListener;
    }

    /**
     * Camera size and rotation stay 0 and the pelnotec model path stays null until change_param
     * supplies them.
     */
    public RenderManagerBaseRender(RenderErrCb renderErrListener, Context context,
                      FaceDetectCb faceDetectListener, int faceScale) {
        mRenderErrListener = renderErrListener;
        mWeakContext = new WeakReference<>(context);
        mFaceDetectListener = faceDetectListener;
        mFaceScale = faceScale;
    }


    /**
     * Sizes the viewport from camera geometry. For example, a 1280x720 camera at rotation 90 gives
     * a 720x1280 viewport, while rotation 0 or 180 keeps 1280x720.
     */
    private void setViewport() {
        int surfaceCameraWidth = mCameraWidth;
        int surfaceCameraHeight = mCameraHeight;
        if ((mCameraRotate == 90) || (mCameraRotate == 270)) {
            int temp = surfaceCameraWidth;
            surfaceCameraWidth = surfaceCameraHeight;
            surfaceCameraHeight = temp;
        }
        // 由于显示画面的方向与预览角度的方向不同，需要交换surface宽高
        setViewport(BaseRender.DisplayMode.FULL, 0, 0, surfaceCameraWidth, surfaceCameraHeight);
    }
    /**
     * Resetting mBeautyType to -1 makes the next openByteMakeup or openRIMakeup call build a new
     * manager.
     */
    private void destroyRenderManager() {
        // Detection depends on the manager, so the pelnotec thread and its mask slots go down
        // before it.
        destroyPelnotecThread();
        if (mRenderManager != null) {
            mRenderManager.stop();
            mRenderManager.release();
            mRenderManager = null;
            mBeautyType = -1;
        }
    }
    /**
     * Builds a manager from camera geometry, the pelnotec model path and mTextureInterface. It
     * returns 0 on success. On an init failure it releases and nulls the manager and returns -1,
     * leaving mBeautyType as the caller left it.
     */
    private int createRenderManager(int flags) {
        mRenderManager = new RenderManager(mRenderErrListener, false, 0);
        mRenderManager.setBeautyFlags(flags);
        mRenderManager.setContext(mWeakContext.get());
        if (mRenderManager.init(null,
                mCameraWidth, mCameraHeight, mCameraRotate, mFaceDetectListener, mFaceScale,
                mPelnotecModelPath, mPelnotecDetectListener, mTextureInterface) < 0) {
            LogDebug.e(TAG, "onConfigGLResource() error! mRenderManager.init() error!");
            mRenderManager.release();
            mRenderManager = null;
            return -1;
        }
        // Recorded only after a successful init, so a failed build is retried on the next open
        // call.
        mBeautyType = flags;
        return 0;
    }
    /**
     * Variant that sizes the manager from the first source surface instead of camera geometry,
     * with no pelnotec model or detect listener.
     */
    private int createRenderManager2(int flags) {
        mRenderManager = new RenderManager(mRenderErrListener, false, 0);
        mRenderManager.setBeautyFlags(flags);
        mRenderManager.setContext(mWeakContext.get());
        if (mRenderManager.init(mSourceBaseSurfaces[0].getSurfaceWidth(), mSourceBaseSurfaces[0].getSurfaceHeight(),
                mFaceDetectListener, mFaceScale, mTextureInterface) < 0) {
            LogDebug.e(TAG, "onConfigGLResource() error! mRenderManager.init() error!");
            return -1;
        }
        mBeautyType = flags;
        return 0;
    }
    /**
     * Clears the thread and all three slots. After this, the next detection job allocates a fresh
     * detecting slot, and the idle and rendering slots refill through swaps.
     */
    private void destroyPelnotecThread() {
        if (mPelnotecThread != null) {
            mPelnotecThread.release();
            mPelnotecThread = null;
        }
        if (mDetectingPelnotecMask != null) {
            mDetectingPelnotecMask.release();
            mDetectingPelnotecMask = null;
        }
        if (mRenderingPelnotecMask != null) {
            mRenderingPelnotecMask.release();
            mRenderingPelnotecMask = null;
        }
        if (mIdlePelnotecMask != null) {
            mIdlePelnotecMask.release();
            mIdlePelnotecMask = null;
        }
    }
    /**
     * After the parent's setup, the viewport takes the first source surface's size as is, without
     * the rotation swap that setViewport() applies.
     */
    @Override
    public int init(BaseModel[] models,
                    SourceBaseSurface[] sources,
                    final BaseSurface targetSurface,
                    boolean notifyRunOnInit) {
        if (super.init(models, sources, targetSurface, notifyRunOnInit) < 0) {
            return -1;
        }
        setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                mSourceBaseSurfaces[0].getSurfaceWidth(), mSourceBaseSurfaces[0].getSurfaceHeight());
        return 0;
    }
    /**
     * Runs only on the work thread and only with a manager. The fields and viewport change only
     * after the manager accepts the new geometry, so a failed call keeps the old values.
     */
    public int change_param(int cameraWidth, int cameraHeight, int cameraRotate) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "change_param() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "change_param() error! (mRenderManager == null)");
            return -1;
        }
        if (mRenderManager.change_param(cameraWidth, cameraHeight, cameraRotate) < 0) {
            LogDebug.e(TAG, "change_param() error! (mRenderManager.change_param() < 0)");
            return -1;
        }
        mCameraWidth = cameraWidth;
        mCameraHeight = cameraHeight;
        mCameraRotate = cameraRotate;
        setViewport();
        return 0;
    }
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
        super.sourceSurfaceSizeChanged(source);
        if (source == mSourceBaseSurfaces[0]) {
            int surfaceWidth = mSourceBaseSurfaces[0].getSurfaceWidth();
            int surfaceHeight = mSourceBaseSurfaces[0].getSurfaceHeight();
            if (mRenderManager != null) {
                mRenderManager.change_param(surfaceWidth, surfaceHeight);
            }
            setViewport(BaseRender.DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
        }
    }
    /**
     * Accepts exactly one source. Resetting mBeautyType makes the next open call rebuild the
     * manager against the new GL resources, even if the same kind was already open.
     */
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
        if (super.onConfigGLResource(sources, targetSurface) < 0) {
            return -1;
        }
        if ((sources == null) || (sources.length != 1)) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1)");
            return -1;
        }
        mShaderStyle = (sources[0].getTextureType() == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES ? 0 : 1);
        mBeautyType = -1;
        return 0;
    }

    /**
     * With a manager present it draws the frame; the parent's drawing is skipped.
     */
    @Override
    protected void onDrawTargetSurface(long timestamp) {
        if (mRenderManager != null) {
            mRenderManager.render_frame();
        } else {
            super.onDrawTargetSurface(timestamp);
        }
    }

    /**
     * Handed to RenderManager.init. Every callback reads from the first source surface, and
     * getTextureId returns 0 when there are no sources.
     */
    SurfaceTextureRender.TextureInterface mTextureInterface = new SurfaceTextureRender.TextureInterface() {
        @Override
        public int getTextureId() {
            return mSourceBaseSurfaces != null ? mSourceBaseSurfaces[0].getTextureID() : 0;
        }

        @Override
        public void getTransformMatrix(float[] texMatrix) {
            if (mSourceBaseSurfaces != null) {
                mSourceBaseSurfaces[0].getTextureMatrix(texMatrix);
            }
        }

        @Override
        public PelnotecManager.PelnotecMask onDetectPelnotec() {
            synchronized (mPelnotecLock) {
                if ((mIdlePelnotecMask != null) && mIdlePelnotecMask.vaild) {
                    PelnotecMaskBuf temp = mRenderingPelnotecMask;
                    mRenderingPelnotecMask = mIdlePelnotecMask;
                    mRenderingPelnotecMask.vaild = false;
                    mIdlePelnotecMask = temp;
                }
            }
            return (mRenderingPelnotecMask != null) ? mRenderingPelnotecMask.pelnotecMask : null;
        }

        @Override
        public int getShaderStyle() {
            return mShaderStyle;
        }
    };
    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface dbi) {
        if (mPelnotecThread != null) {
            // The job runs on the pelnotec thread. onBufferAvailable only queues it, and does nothing
            // before open has started that thread.
            mPelnotecThread.AsyncQueueClearEvent(0, () -> {
                int ret;

                // The first job creates the detecting slot with a 16-float matrix. Later jobs
                // reuse whichever slot the last swap left here, and create a new one when that
                // swap brought back a null idle slot.
                if (mDetectingPelnotecMask == null) {
                    mDetectingPelnotecMask = new PelnotecMaskBuf();
                    mDetectingPelnotecMask.pelnotecMask = new PelnotecManager.PelnotecMask();
                    mDetectingPelnotecMask.pelnotecMask.matrix = new float[16];
                }
                // The result is the callback's value: -1 when no buffer is available, otherwise
                // the push_yuv result.
                ret = dbi.getDetectingBuffer(buffer -> {
                    if (buffer == null) {
                        return -1;
                    }
                    // Copies the frame's 4x4 image matrix into the slot so the mask carries the
                    // geometry of the frame it came from.
                    System.arraycopy(buffer.imageMatrix, 0, mDetectingPelnotecMask.pelnotecMask.matrix, 0, 16);
                    // Divisor for the mask size, read from the manager on every frame.
                    int pelnotecScale = mRenderManager.getPelnotecScale();
                    // The mask is the frame reduced by the pelnotec scale. For example, 640x480 at
                    // scale 4 gives 160x120, an IntBuffer of 19200 ints. It is reallocated only
                    // when that size changes.
                    if (((buffer.imageWidth / pelnotecScale) != mDetectingPelnotecMask.width)
                            || ((buffer.imageHeight / pelnotecScale) != mDetectingPelnotecMask.height)) {
                        mDetectingPelnotecMask.width = buffer.imageWidth / pelnotecScale;
                        mDetectingPelnotecMask.height = buffer.imageHeight / pelnotecScale;
                        mDetectingPelnotecMask.pelnotecMask.buf = IntBuffer.allocate(mDetectingPelnotecMask.width * mDetectingPelnotecMask.height);
                    }
                    return mRenderManager.push_yuv(buffer.bufferData, buffer.imageWidth, buffer.imageHeight,
                            BaseUtils.getRotationFromCameraToSenser(buffer), buffer.timestamp, buffer.imageMatrix);
                });
                // On a failed push the slot keeps its old contents and no swap happens.
                if (ret < 0) {
                    return;
                }
                // The manager writes the mask into the slot's IntBuffer, using the reduced width
                // and height computed above.
                ret = mRenderManager.detectPelnotec(mDetectingPelnotecMask.pelnotecMask.buf, mDetectingPelnotecMask.width, mDetectingPelnotecMask.height);
                // Only a result of 0 publishes the mask. Marking it valid and swapping it into
                // idle under the lock makes it visible to onDetectPelnotec. The first success
                // swaps with a null idle slot, which is how the later slots come to exist.
                if (ret == 0) {
                    synchronized (mPelnotecLock) {
                        mDetectingPelnotecMask.vaild = true;
                        PelnotecMaskBuf temp = mIdlePelnotecMask;
                        mIdlePelnotecMask = mDetectingPelnotecMask;
                        mDetectingPelnotecMask = temp;
                    }
                }
            });
        }
    }
    /**
     * Builds a kind-1 manager and applies the three paths only when the kind changes. If byte
     * makeup is already open, it returns 0 without reapplying the paths.
     */
    public int openByteMakeup(String blendEffectRes, String licensePath, String modelPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openByteMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (mBeautyType != 1) {
            destroyRenderManager();
            if (createRenderManager(1) < 0) {
                return -1;
            }
            mRenderManager.setBeautyModelPath(blendEffectRes);
            mRenderManager.setBytedLicensePath(licensePath);
            mRenderManager.setBytedComposerPath(modelPath);
        }
        return 0;
    }
    /**
     * Same pattern for kind 0, with one model path applied after a successful build.
     */
    public int openRIMakeup(String modelResPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openRIMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (mBeautyType != 0) {
            destroyRenderManager();
            if (createRenderManager(0) < 0) {
                return -1;
            }
            mRenderManager.setBeautyModelPath(modelResPath);
        }
        return 0;
    }
    /**
     * Like the other pass-through setters below, it logs and does nothing when called off the work
     * thread or before a manager exists.
     */
    public void setFilterResourcePath(String resPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setFilterResourcePath(resPath);
    }

    public void updateFilterIntensity(int angle, float intensity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.updateFilterIntensity(angle, intensity);
    }

    public void setInitComposerNodes(String[] nodes) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setInitComposerNodes(nodes);
    }

    public void setComposerNodes(String[] nodes) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setComposerNodes() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setComposerNodes(nodes);
    }

    public void updateInitComposerNodes(String node, String key, float val) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.updateInitComposerNodes(node, key, val);
    }

    public void updateComposerNodes(String node, String tag, float val) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "updateComposerNodes() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.updateComposerNodes(node, tag, val);
    }

    public void setEffectParams(EffectParams params) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setEffectParams() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setEffectParams() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setEffectParams(params);
    }
    public void setFillLight(boolean enable, String fillLightResPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLight() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFillLight() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setFillLight(enable, fillLightResPath);
    }
    public void setFillLightLevel(float level) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLightLevel() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "setFillLightLevel() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.setFillLightLevel(level);
    }
    /**
     * Unlike the other setters, a missing manager is ignored without logging.
     */
    public void setUseGaussianBlur(boolean useGaussianBlur, final RenderManager.GaussianBlurCallback callback) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setUseGaussianBlur() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager != null) {
            mRenderManager.setUseGaussianBlur(useGaussianBlur, callback);
        }
    }
    public void reloadLiquifyShader(String liquifyShaderModelDirPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.reloadLiquifyShader(liquifyShaderModelDirPath);
    }
    /**
     * Needs a manager from openByteMakeup or openRIMakeup first. The flags are forwarded unchanged
     * before the thread decision below.
     */
    public void open(int opt_beauty_flags, String processModelDirPath) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "open() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mRenderManager == null) {
            LogDebug.e(TAG, "open() error! (mRenderManager == null)");
            return;
        }
        mRenderManager.open(opt_beauty_flags, processModelDirPath);
        // Any nonzero flag set starts the pelnotec thread once. Zero stops it and discards all three
        // mask slots.
        if (opt_beauty_flags != 0) {
            if (mPelnotecThread == null) {
                mPelnotecThread = new BaseThreadEx();
                mPelnotecThread.start();
            }
        } else {
            destroyPelnotecThread();
        }
    }
    /**
     * Works only on the work thread. The manager and the pelnotec thread are torn down before the
     * parent's release, and mShaderStyle returns to -1 until the next onConfigGLResource.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        destroyRenderManager();
        mShaderStyle = -1;
        super.release();
    }
}
