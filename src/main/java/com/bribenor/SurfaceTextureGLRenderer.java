/*
 * Runs one shared GL renderer that draws frames from a camera source surface onto a screen target
 * surface, and feeds those frames to face, hand and face-mesh detectors. getInstance creates and
 * initializes it once. Most source-surface methods must then be called on the renderer's work
 * thread, while the detector open/close and frame-rate methods run at once on that thread or are
 * queued from any other thread. The detector flags, model paths and license key are remembered so
 * that resetSourceSurface and onCreateEglContext can reopen whatever was open. Detector results
 * are looked up by timestamp; a negative timestamp is replaced with the source surface's current
 * rendering timestamp when the call is on the work thread.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import com.zalnenix.CameraSurfaceBaseSurface;
import com.zalnenix.FUFaceDetector2;
import com.zalnenix.MPDetectors;
import com.zalnenix.MPEGLManager;
import com.zalnenix.MPUtils;
import com.zalnenix.RIFaceDetector;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.cocos2dx.gesture.MTGestureInfo;
import com.ralrito.utils.LogDebug;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.RenderErrCb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Builds on BaseGLRenderer, whose work thread, event queue and screen-surface helpers every method
 * here relies on.
 */
public class SurfaceTextureGLRenderer extends BaseGLRenderer {
    private static final String TAG = "BaseRender.SurfaceTextureGLRenderer";

    /**
     * Serializes the lazy creation in getInstance, so two threads calling it at once cannot both
     * build and init a renderer.
     */
    private static final Object gRendererLock = new Object();
    private static SurfaceTextureGLRenderer gSurfaceTextureGLRenderer = null;
    /**
     * If init fails, the exception is thrown before the static field is set, so it stays null and
     * the next call tries again with a fresh renderer.
     */
    public static SurfaceTextureGLRenderer getInstance(Context context) {
        synchronized (gRendererLock) {
            if (null == gSurfaceTextureGLRenderer) {
                SurfaceTextureGLRenderer renderer = new SurfaceTextureGLRenderer();
                // The instance is kept after the first successful init with a frame rate of 30 and no
                // thread listener, and every later call returns it regardless of the context passed.
                if (renderer.init(context, 30, null) < 0) {
                    // A failed init may already have started the work thread.
                    renderer.release();
                    throw new RuntimeException("SurfaceTextureGLRenderer.init() error!");
                }
                gSurfaceTextureGLRenderer = renderer;
            }

            return gSurfaceTextureGLRenderer;
        }
    }

    /**
     * Enables MediaPipe support by default.
     */
    public int init(Context context, int frameRate, BaseGLThread.BaseGLThreadListener baseGLThreadListener) {
        return init(context, frameRate, baseGLThreadListener, true);
    }

    /**
     * Returns -1 when the context is null, when the base init fails, or when no target surface was
     * created, and 0 otherwise.
     */
    public int init(Context context, int frameRate, BaseGLThread.BaseGLThreadListener baseGLThreadListener, boolean supportMediaPipe) {
        if (null == context) {
            LogDebug.e(TAG, "init() error! (context == null)");
            return -1;
        }

        // The factory wraps each target surface handed to it in an MPEGLManager and ignores the GL
        // thread context.
        if (super.init(true, baseGLThreadListener, (targetSurface, glThreadContext) -> new MPEGLManager(targetSurface)) < 0) {
            return -1;
        }

        // Has to be set before the block below, because that block reads it to decide whether to
        // fetch a native context.
        mSupportMediaPipe = supportMediaPipe;

        mWeakContext = new WeakReference<>(context);
        // The stored value is the one later passed to the screen surface and to source surfaces
        // created without an explicit rate.
        mFrameRate = getFrameRate(frameRate);
        // The mTarget check right after this block depends on the block having finished, so a null
        // mTarget means newScreenSurface returned null.
        syncQueueEvent(() -> {
            if (mSupportMediaPipe)
                mNativeContext = getNativeContext();
            else
                mNativeContext = 0;

            mTarget = newScreenSurface(mFrameRate, null);
        });

        if (null == mTarget) {
            LogDebug.e(TAG, "init() error! (mTarget == null)");
            return -1;
        }

        return 0;
    }

    /**
     * Must run on the work thread with a source surface present, otherwise it returns -1. Every
     * detector is closed, the surface texture is reset, and each detector whose flag is still set
     * is reopened with its remembered path, key or refine setting. If the reset returns non-zero,
     * that code is returned and the detectors stay closed, but their flags remain true, so a later
     * successful reset reopens them.
     */
    public int resetSourceSurface() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "createSourceSurface() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if (null == mSourceSurface) {
            LogDebug.e(TAG, "createSourceSurface() error! (mSourceSurface == null)");
            return -1;
        }

        // Detectors are shut down before the texture they read from is reset.
        closeMPFaceMeshInternal();
        closeMPHandsInternal();
        mFUFaceDetector.releaseDetector();
        mRIFaceDetector.release3();

        int ret = mSourceSurface.resetSurfaceTexture();
        if (0 != ret)
            return ret;

        if (mRIFaceDetecting)
            mRIFaceDetector.initDetector(mRIModelPath, false);

        if (mFUFaceDetecting)
            mFUFaceDetector.initDetector(mWeakContext.get(), mFUModelPath, mFUKey);

        if (mMPHandsDetecting)
            mMPDetectors.openHands(mWeakContext.get(), mNativeContext);

        if (mMPFaceMeshDetecting)
            mMPDetectors.openFaceMesh(mWeakContext.get(), mNativeContext, mUseRefine);

        return 0;
    }

    /**
     * Uses the renderer-wide frame rate from init or setFrameRate.
     */
    public int createSourceSurface(boolean needsFramePipeline, SourceSurfaceListener listener) {
        return createSourceSurface(needsFramePipeline, mFrameRate, listener);
    }

    /**
     * Must run on the work thread with a non-null listener, otherwise it returns -1; any existing
     * source surface is destroyed first, so its detector listeners are detached before the new one
     * is wired up.
     */
    public int createSourceSurface(boolean needsFramePipeline, int sourceFrameRate, final SourceSurfaceListener listener) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "createSourceSurface() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if (null == listener) {
            LogDebug.e(TAG, "createSourceSurface() error! (listener == null)");
            return -1;
        }

        if (null != mSourceSurface)
            destroySourceSurface();

        mSourceSurface = new CameraSurfaceBaseSurface();
        mSourceSurface.init(needsFramePipeline, sourceFrameRate, new SurfaceTextureBaseSurface.SurfaceTextureListener() {
            // The last size this surface reported, starting at 0x0, so the first frame with a real
            // size is always reported.
            int mSourceSurfaceWidth = 0;
            int mSourceSurfaceHeight = 0;

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                int sourceSurfaceWidth = mSourceSurface.getSurfaceWidth();
                int sourceSurfaceHeight = mSourceSurface.getSurfaceHeight();
                // A first 1280x720 frame reports once, later 1280x720 frames report nothing, and a
                // switch to 720x1280 reports again.
                if (sourceSurfaceWidth != mSourceSurfaceWidth || sourceSurfaceHeight != mSourceSurfaceHeight) {
                    mSourceSurfaceWidth = sourceSurfaceWidth;
                    mSourceSurfaceHeight = sourceSurfaceHeight;
                    listener.onSurfaceSizeChanged(sourceSurfaceWidth, sourceSurfaceHeight);
                }
            }

            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                listener.onSurfaceTextureCreated(surfaceTexture);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return listener.onSurfaceTextureDestroyed(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

            }
        });

        // Registered with the base renderer's draw list; destroySourceSurface removes it.
        addRunOnDraw(mSourceSurface);

        // The RI and FU detectors and every render manager already in the queue receive the
        // detecting buffers; render managers added later are attached in
        // addRenderManagerBaseRender.
        mSourceSurface.addDetectingBufferListener(mRIFaceDetector);
        mSourceSurface.addDetectingBufferListener(mFUFaceDetector);

        for (RenderManagerBaseRender tmpRenderManagerBaseRender : mRenderManagerBaseRenderQueue)
            mSourceSurface.addDetectingBufferListener(tmpRenderManagerBaseRender);

        // Lets the source surface pass texture frames to the MediaPipe hands and face-mesh
        // detectors.
        mSourceSurface.setHandsTextureFrameInterface(mMPDetectors.getHandsTextureFrameInterface());
        mSourceSurface.setFaceMeshTextureFrameInterface(mMPDetectors.getFaceMeshTextureFrameInterface());

        return 0;
    }

    /**
     * Silently does nothing off the work thread. Undoes createSourceSurface: the MediaPipe
     * interfaces and buffer listeners are detached before the surface leaves the draw list and is
     * released.
     */
    public void destroySourceSurface() {
        if (Thread.currentThread() != getWorkThread())
            return;

        if (null != mSourceSurface) {
            mSourceSurface.setHandsTextureFrameInterface(null);
            mSourceSurface.setFaceMeshTextureFrameInterface(null);

            mSourceSurface.removeDetectingBufferListener(mFUFaceDetector);
            mSourceSurface.removeDetectingBufferListener(mRIFaceDetector);

            for (RenderManagerBaseRender tmpRenderManagerBaseRender : mRenderManagerBaseRenderQueue) {
                mSourceSurface.removeDetectingBufferListener(tmpRenderManagerBaseRender);
            }

            removeRunOnDraw(mSourceSurface);
            releaseBaseSurface(mSourceSurface);
            mSourceSurface = null;
        }
    }

    public BaseRender addBaseRender(SourceBaseSurface src, BaseSurface dst) {
        return addBaseRender(src, null, dst);
    }

    /**
     * Returns null off the work thread. A null source means the current camera source surface and
     * a null destination means the target screen surface.
     */
    public BaseRender addBaseRender(SourceBaseSurface src, BaseRender parent, BaseSurface dst) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }

        return addBaseRender((null == src ? mSourceSurface : src), parent, (null == dst ? getTargetBaseSurface() : dst), false);
    }

    /**
     * The BaseSurface the base renderer keeps for the mTarget handle.
     */
    public BaseSurface getTargetBaseSurface() {
        return getScreenBaseSurface(mTarget);
    }

    public void setTargetSurface(Object surface) {
        setScreenSurface(mTarget, surface);
    }

    public void setTargetSurfaceSize(int width, int height) {
        setScreenSurfaceSize(mTarget, width, height);
    }

    /**
     * Returns whatever array the source surface's setBuffer returns, which can differ from the one
     * passed in. Off the work thread, or with no source surface, the input buffer comes back
     * unchanged.
     */
    public byte[] setSourceBuffer(byte[] buffer, int width, int height, long timestamp, int format, int orientation, int mirrorMode) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "setSourceBuffer() error! (getWorkThread() != Thread.currentThread())");
            return buffer;
        }

        if (null != mSourceSurface)
            buffer = mSourceSurface.setBuffer(buffer, width, height, timestamp, format, orientation, mirrorMode);

        return buffer;
    }

    /**
     * Does nothing off the work thread or when no source surface exists.
     */
    public void setSourceSurfaceSize(int sourceSurfaceWidth, int sourceSurfaceHeight) {
        if (Thread.currentThread() != getWorkThread())
            return;

        if (null != mSourceSurface)
            mSourceSurface.setSurfaceSize(sourceSurfaceWidth, sourceSurfaceHeight);
    }

    /**
     * Does nothing off the work thread or when no source surface exists.
     */
    public void setSourceSurfaceNeedDraw(boolean needsDrawing) {
        if (Thread.currentThread() != getWorkThread())
            return;

        if (null != mSourceSurface)
            mSourceSurface.setNeedDrawing(needsDrawing);
    }

    /**
     * Updates the stored rate, the target screen surface and any source surface together. Runs
     * directly on the work thread and is queued from any other thread.
     */
    public void setFrameRate(final int frameRate) {
        Runnable runnable = () -> {
            mFrameRate = getFrameRate(frameRate);
            setScreenSurfaceFrameRate(mTarget, mFrameRate);
            if (null != mSourceSurface) {
                mSourceSurface.setFrameRate(mFrameRate);
            }
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    /**
     * Changes only the current source surface's rate. mFrameRate is untouched, so a source created
     * later with the two-argument createSourceSurface goes back to the renderer-wide rate.
     */
    public void setSourceFrameRate(final int frameRate) {
        if (null == getWorkThread()) {
            LogDebug.e(TAG, "setSourceFrameRate() error! (getWorkThread() == null)");
            return;
        }

        Runnable runnable = () -> {
            if (null != mSourceSurface) {
                mSourceSurface.setFrameRate(frameRate);
            }
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    /**
     * Returns 0 once the work is run or queued, before the detector has loaded. The path is kept
     * so resetSourceSurface can reload the model.
     */
    public int openRIFaceDetection(String modelPath) {
        if (null == getWorkThread()) {
            LogDebug.e(TAG, "openRIFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }

        Runnable runnable = () -> {
            mRIFaceDetecting = true;
            mRIModelPath = modelPath;

            mRIFaceDetector.initDetector(modelPath, false);
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);

        return 0;
    }

    /**
     * Clearing the flag and path stops resetSourceSurface from reopening this detector.
     */
    public void closeRIFaceDetection() {
        if (null == getWorkThread()) {
            LogDebug.e(TAG, "closeRIFaceDetection() error! (getWorkThread() == null)");
            return;
        }

        Runnable runnable = () -> {
            mRIFaceDetector.release3();
            mRIModelPath = null;
            mRIFaceDetecting = false;
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    /**
     * Shared by closeMPFaceMesh and resetSourceSurface; it tells the source surface the face mesh
     * is gone but leaves the flag alone, so a reset can reopen it.
     */
    private void closeMPFaceMeshInternal() {
        mMPDetectors.closeFaceMesh();

        if (null != mSourceSurface)
            mSourceSurface.onFaceMeshClosed();
    }

    /**
     * Unlike the internal close, this clears the flag, so neither a reset nor a new EGL context
     * reopens the face mesh.
     */
    public void closeMPFaceMesh() {
        if (null == getWorkThread()) {
            LogDebug.e(TAG, "closeMPFaceMesh() error! (getWorkThread() == null)");
            return;
        }

        Runnable runnable = () -> {
            closeMPFaceMeshInternal();
            mMPFaceMeshDetecting = false;
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    /**
     * Returns -1 when there is no work thread or MediaPipe support is off. Otherwise it returns 0,
     * even if the asset-manager setup later fails inside the queued work.
     */
    public int openMPFaceMesh(final String cacheDir, final boolean useRefine) {
        if (null == getWorkThread() || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPFaceMesh() error! (getWorkThread() == null)");
            return -1;
        }

        Runnable runnable = () -> {
            // WeakReference.get can return null once the context has been collected, and the
            // result is passed on unchecked.
            Context context = mWeakContext.get();
            if (!MPUtils.initializeNativeAssetManager(context, cacheDir)) {
                LogDebug.e(TAG, "openMPFaceMesh() error!(!MPUtils.initializeNativeAssetManager())");
                return;
            }

            mMPFaceMeshDetecting = true;
            mUseRefine = useRefine;
            mMPDetectors.openFaceMesh(context, mNativeContext, useRefine);
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);

        return 0;
    }

    /**
     * Counterpart of closeMPFaceMeshInternal for hands; the flag is left for reset to act on.
     */
    private void closeMPHandsInternal() {
        mMPDetectors.closeHands();

        if (null != mSourceSurface)
            mSourceSurface.onHandsClosed();
    }

    public void closeMPHands() {
        if (null == getWorkThread()) {
            LogDebug.e(TAG, "closeMPHands() error! (getWorkThread() == null)");
            return;
        }

        Runnable runnable = () -> {
            closeMPHandsInternal();
            mMPHandsDetecting = false;
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    /**
     * Same rules as openMPFaceMesh, without the refine option.
     */
    public int openMPHands(final String cacheDir) {
        if (null == getWorkThread() || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPHands() error! (getWorkThread() == null || !mSupportMediaPipe)");
            return -1;
        }

        Runnable runnable = () -> {
            Context context = mWeakContext.get();
            if (!MPUtils.initializeNativeAssetManager(context, cacheDir)) {
                LogDebug.e(TAG, "openMPHands() error!(!MPUtils.initializeNativeAssetManager())");
                return;
            }

            mMPHandsDetecting = true;
            mMPDetectors.openHands(context, mNativeContext);
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);

        return 0;
    }

    /**
     * The license directory and bytes are stored as the FU model path and key, so
     * resetSourceSurface can reinitialize the detector with them.
     */
    public int openFUFaceDetection(final String licenseDir, final byte[] licenseText) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "openFUFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }

        Runnable runnable = () -> {
            mFUFaceDetecting = true;
            mFUModelPath = licenseDir;
            mFUKey = licenseText;

            mFUFaceDetector.initDetector(mWeakContext.get(), mFUModelPath, mFUKey);
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);

        return 0;
    }

    /**
     * Clears the stored key and path along with the flag.
     */
    public void closeFUFaceDetection() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "closeFUFaceDetection() error! (getWorkThread() == null)");
            return;
        }

        Runnable runnable = () -> {
            mFUFaceDetector.releaseDetector();
            mFUKey = null;
            mFUModelPath = null;
            mFUFaceDetecting = false;
        };

        if (Thread.currentThread() == getWorkThread())
            runnable.run();
        else
            queueEvent(runnable);
    }

    public byte[] getFUExpressionInfo(long timestampNanos) {
        return mFUFaceDetector.getExpressionInfo(timestampNanos, false);
    }

    public String getFUFace() {
        return mFUFaceDetector.getFace(-1, false);
    }

    /**
     * Returns -1 off the work thread or when no source surface exists.
     */
    @Override
    public long getRenderingTimestamp() {
        long timestampNanos = -1;
        if (Thread.currentThread() == getWorkThread() && null != mSourceSurface)
            timestampNanos = mSourceSurface.getRenderingTimestamp();
        return timestampNanos;
    }

    /**
     * Looks up RI face points for the frame now being rendered, or with -1 when called off the
     * work thread or without a source.
     */
    public boolean getRIFace(final int dwImg, PointF[] pointFArray) {
        long timestampNanos = -1;
        if (Thread.currentThread() == getWorkThread() && null != mSourceSurface)
            timestampNanos = mSourceSurface.getRenderingTimestamp();
        return mRIFaceDetector.getFacePoints(timestampNanos, dwImg, pointFArray);
    }

    /**
     * The detector's maximum face count; render managers capture this value once, when they are
     * built.
     */
    public int getRIfaceScale() {
        return mRIFaceDetector.getMaxFaceCount();
    }

    public int getRIFacesInfo(long timestampNanos, FaceUBaseSurface.FaceUFaceInfo[] facesInfo) {
        return getRIFacesInfo(timestampNanos, facesInfo, false);
    }

    /**
     * Returns -1 if the array, any element, or any element's mFacePoints is null; a single bad
     * entry rejects the whole call. A negative timestamp is replaced with the rendering timestamp
     * only on the work thread with a source present.
     */
    public int getRIFacesInfo(long timestampNanos, FaceUBaseSurface.FaceUFaceInfo[] facesInfo, boolean needsUpright) {
        if (null == facesInfo) {
            LogDebug.e(TAG, "getRIFacesInfo() error! (facesInfo == null)");
            return -1;
        }

        for (FaceUBaseSurface.FaceUFaceInfo faceInfo : facesInfo) {
            if (null == faceInfo || null == faceInfo.mFacePoints) {
                LogDebug.e(TAG, "getRIFacesInfo() error! (faceInfo(: facesInfo) == null || faceInfo.mFacePoints == null)");
                return -1;
            }
        }

        if (timestampNanos < 0 && Thread.currentThread() == getWorkThread() && null != mSourceSurface)
            timestampNanos = mSourceSurface.getRenderingTimestamp();

        return mRIFaceDetector.getFaceInfo2(timestampNanos, facesInfo, needsUpright);
    }

    /**
     * Builds a JSON gesture from the hands landmarks of the current frame, or returns null when
     * the masked flag matches no case.
     */
    public String getMPGesture(boolean mirror) {
        // Three floats per landmark, so landmark n's x and y sit at indices 3n and 3n+1.
        float[] handsLandmarkArray = new float[getHandsLandmarksInterface().getLandmarksSize() * 3];
        // A timestamp of -1 lets the wrapper use the rendering timestamp; the mask keeps only bits
        // 4 to 11 of the returned flag.
        int dwHandsFlag = getHandsLandmarksInterface().getLandmarks(-1, handsLandmarkArray, null, null, 2) & 0x0FF0;
        float startTriggerTouchPointX, startTriggerTouchPointY;
        int gestureType = 12;
        switch (dwHandsFlag) {
            case 0x0010:
                // Index 24/25 is landmark 8; y is flipped with 1 - y. For landmark 8 at (0.3, 0.4)
                // the point is (0.3, 0.6).
                startTriggerTouchPointX = handsLandmarkArray[24];
                startTriggerTouchPointY = 1 - handsLandmarkArray[25];
                gestureType = 12;
                break;
            case 0x00D0: {
                // Midpoint of landmark 4 (indices 12/13) and landmark 8, with y flipped: (0.2,
                // 0.4) and (0.4, 0.6) give (0.3, 0.5).
                startTriggerTouchPointX = (handsLandmarkArray[12] + handsLandmarkArray[24]) / 2.0F;
                startTriggerTouchPointY = 1 - (handsLandmarkArray[13] + handsLandmarkArray[25]) / 2.0F;
                gestureType = 2;
                break;
            }
            case 0x00E0:
            case 0x0110: {
                startTriggerTouchPointX = (handsLandmarkArray[12] + handsLandmarkArray[24]) / 2.0F;
                startTriggerTouchPointY = 1 - (handsLandmarkArray[13] + handsLandmarkArray[25]) / 2.0F;
                gestureType = 1;
                break;
            }
            default: {
                startTriggerTouchPointX = 0;
                startTriggerTouchPointY = 0;
                gestureType = 0;
                break;
            }
        }

        if (0 != gestureType) {
            MTGestureInfo info = new MTGestureInfo();

            // Mirroring flips only x, so (0.3, 0.6) becomes (0.7, 0.6).
            MTGestureInfo.GesturesBean data = new MTGestureInfo.GesturesBean(gestureType, mirror ? (1 - startTriggerTouchPointX) : startTriggerTouchPointX, startTriggerTouchPointY);

            info.gestures.add(data);
            return MTJSONUtils.toJson(info);
        }

        return null;
    }

    public MPUtils.LandmarksInterface getFaceMeshLandmarksInterface() {
        return mFaceMeshLandmarksInterface;
    }

    public MPUtils.LandmarksInterface getHandsLandmarksInterface() {
        return mHandsLandmarksInterface;
    }

    /**
     * After the base context is up, queues fetching a fresh native context and reopens the
     * MediaPipe detectors whose flags are still set.
     */
    @Override
    public int onCreateEglContext() {
        if (super.onCreateEglContext() < 0)
            return -1;

        queueEvent(() -> {
            if (mSupportMediaPipe) {
                mNativeContext = getNativeContext();
                if (mMPHandsDetecting)
                    mMPDetectors.openHands(mWeakContext.get(), mNativeContext);

                if (mMPFaceMeshDetecting)
                    mMPDetectors.openFaceMesh(mWeakContext.get(), mNativeContext, mUseRefine);
            }
        });

        return 0;
    }

    /**
     * Queues release of both MediaPipe processors and clears the native context, then lets the
     * base tear down the EGL context. The flags are kept, so the next onCreateEglContext reopens
     * the same detectors.
     */
    @Override
    public void onDestroyEglContext() {
        queueEvent(() -> {
            mMPDetectors.releaseFaceMeshProcessor();
            if (null != mSourceSurface)
                mSourceSurface.onFaceMeshClosed();

            mMPDetectors.releaseHandsProcessor();
            if (null != mSourceSurface)
                mSourceSurface.onHandsClosed();

            mNativeContext = 0;
        });

        super.onDestroyEglContext();
    }

    /**
     * Queues teardown of every detector, the source and target surfaces and all render managers,
     * then releases the base renderer.
     */
    @Override
    public void release() {
        queueEvent(() -> {
            mMPDetectors.releaseFaceMeshProcessor();
            if (null != mSourceSurface)
                mSourceSurface.onFaceMeshClosed();
            mMPFaceMeshDetecting = false;

            mMPDetectors.releaseHandsProcessor();
            if (null != mSourceSurface)
                mSourceSurface.onHandsClosed();
            mMPHandsDetecting = false;

            closeFUFaceDetection();
            closeRIFaceDetection();

            destroySourceSurface();

            if (null != mTarget) {
                releaseScreenSurface(mTarget);
                mTarget = null;
            }

            // Removing from the front one at a time drains the queue while releasing each render
            // manager.
            while (mRenderManagerBaseRenderQueue.size() > 0) {
                RenderManagerBaseRender renderManagerBaseRender = mRenderManagerBaseRenderQueue.remove(0);
                renderManagerBaseRender.release();
            }

            mNativeContext = 0;
            mWeakContext = null;
        });

        super.release();
    }

    /**
     * Receives the source surface's texture lifecycle; onSurfaceSizeChanged fires only when the
     * size differs from the last one reported.
     */
    public interface SourceSurfaceListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onSurfaceSizeChanged(int sourceSurfaceWidth, int sourceSurfaceHeight);
    }

    private final RIFaceDetector mRIFaceDetector = new RIFaceDetector();

    private final FUFaceDetector2 mFUFaceDetector = new FUFaceDetector2();

    /**
     * Zero when MediaPipe is off or no EGL context is live; passed to every MediaPipe open call.
     */
    private long mNativeContext;
    private WeakReference<Context> mWeakContext;
    /**
     * Declared above the two landmark wrappers, which read it in their field initializers; moving
     * it below them would leave it null there.
     */
    private final MPDetectors mMPDetectors = new MPDetectors(3);

    private boolean mSupportMediaPipe;
    /**
     * Record which detectors should be active, so resetSourceSurface and onCreateEglContext know
     * what to reopen.
     */
    private boolean mMPHandsDetecting, mMPFaceMeshDetecting, mRIFaceDetecting, mFUFaceDetecting;
    private boolean mUseRefine;
    /**
     * Kept only while the matching detector is open, for reinitialization after a reset.
     */
    private String mRIModelPath, mFUModelPath;
    private byte[] mFUKey;

    private CameraSurfaceBaseSurface mSourceSurface;
    /**
     * Opaque handle from newScreenSurface, passed to the base renderer's screen-surface helpers
     * and released in release.
     */
    private Object mTarget;
    private int mFrameRate;

    /**
     * Every render manager added here; createSourceSurface attaches each as a buffer listener, and
     * release drains the list.
     */
    private final ArrayList<RenderManagerBaseRender> mRenderManagerBaseRenderQueue = new ArrayList<>();

    /**
     * Returns null off the work thread. The new render gets a callback that fetches RI face points
     * with a first argument of 0, and the face count current at creation time.
     */
    public RenderManagerBaseRender addRenderManagerBaseRender(SourceBaseSurface src, BaseSurface dst, RenderErrCb renderErrCb, Context context) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }

        RenderManagerBaseRender baseRender = new RenderManagerBaseRender(
                renderErrCb,
                context,
                (points) -> getRIFace(0, points),
                getRIfaceScale());

        // If the source surface already exists it is hooked up at once; otherwise
        // createSourceSurface attaches the render from the queue later.
        baseRender = (RenderManagerBaseRender) addBaseRender(src, baseRender, dst);

        if (null != baseRender) {
            mRenderManagerBaseRenderQueue.add(baseRender);
            if (null != mSourceSurface)
                mSourceSurface.addDetectingBufferListener(baseRender);
        }

        return baseRender;
    }

    /**
     * Same as the shorter overload, with detection sizes, segmentation image and detection
     * callback forwarded to the render.
     */
    public RenderManagerBaseRender addRenderManagerBaseRender(SourceBaseSurface src, BaseSurface dst, RenderErrCb renderErrCb, final Context context, int faceDetectDstWidth, int faceDetectDstHeight, int bodyDetectDstHeight, String segImg, PelnotecDetectCb pelnotecDetectCb) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }

        RenderManagerBaseRender baseRender = new RenderManagerBaseRender(
                renderErrCb,
                context,
                faceDetectDstWidth,
                faceDetectDstHeight,
                bodyDetectDstHeight,
                (points) -> getRIFace(0, points),
                getRIfaceScale(),
                segImg,
                pelnotecDetectCb);

        baseRender = (RenderManagerBaseRender) addBaseRender(src, baseRender, dst);

        if (null != baseRender) {
            mRenderManagerBaseRenderQueue.add(baseRender);
            if (null != mSourceSurface)
                mSourceSurface.addDetectingBufferListener(baseRender);
        }

        return baseRender;
    }

    /**
     * Requires both this renderer and the render to be on the calling thread; the render is
     * detached from the source and queue before it is released.
     */
    public void releaseRenderManagerBaseRender(RenderManagerBaseRender baseRender) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        if (null == baseRender || baseRender.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender(BaseSurface) error! (baseRender == null || baseRender.getWorkThread() != Thread.currentThread())");
            return;
        }
        if (null != mSourceSurface)
            mSourceSurface.removeDetectingBufferListener(baseRender);
        mRenderManagerBaseRenderQueue.remove(baseRender);
        baseRender.release();
    }

    /**
     * Wraps the hands landmarks so a negative timestamp becomes the rendering timestamp when
     * called on the work thread with a source; other calls pass straight through.
     */
    private final MPUtils.LandmarksInterface mHandsLandmarksInterface = new MPUtils.LandmarksInterface() {
        // Fetched once while the renderer is built, so it relies on mMPDetectors being set up
        // earlier.
        final MPUtils.LandmarksInterface mLandmarksInterface = mMPDetectors.getHandsLandmarks();

        @Override
        public int getLandmarks(long timestamp, float[] landmarksArray, float[] boundsArray, MPUtils.MPWapper mpWapper, int type) {
            if (timestamp < 0
                    && Thread.currentThread() == getWorkThread()
                    && null != mSourceSurface)
                timestamp = mSourceSurface.getRenderingTimestamp();

            return mLandmarksInterface.getLandmarks(timestamp, landmarksArray, boundsArray, mpWapper, type);
        }

        @Override
        public int getLandmarksSize() {
            return mLandmarksInterface.getLandmarksSize();
        }
    };

    /**
     * Same timestamp substitution as the hands wrapper, for face-mesh landmarks.
     */
    private final MPUtils.LandmarksInterface mFaceMeshLandmarksInterface = new MPUtils.LandmarksInterface() {
        final MPUtils.LandmarksInterface mLandmarksInterface = mMPDetectors.getFaceMeshLandmarks();

        @Override
        public int getLandmarks(long timestamp, float[] landmarksArray, float[] boundsArray, MPUtils.MPWapper mpWapper, int type) {
            if (timestamp < 0
                    && Thread.currentThread() == getWorkThread()
                    && null != mSourceSurface)
                timestamp = mSourceSurface.getRenderingTimestamp();

            return mLandmarksInterface.getLandmarks(timestamp, landmarksArray, boundsArray, mpWapper, type);
        }

        @Override
        public int getLandmarksSize() {
            return mLandmarksInterface.getLandmarksSize();
        }
    };
}
