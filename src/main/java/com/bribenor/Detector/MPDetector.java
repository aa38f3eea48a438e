/*
 * Feeds rendered frames to two MediaPipe pipelines, hand landmarks and face mesh, which share one
 * MPDetectors instance. Each incoming Framebuffer is wrapped in a texture frame that holds a
 * reference to it and is given to the pipeline's frame interface. A new frame is skipped while the
 * previous one is still marked in use. Each pipeline opens through init, reopens when the EGL
 * context is recreated or the detecting texture resets, and frees its processor when the context
 * is destroyed. The hands pipeline also throttles its input and turns landmark state bits into a
 * gesture JSON string.
 */
package com.bribenor.Detector;

import android.content.Context;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.GlSyncToken;
import com.zalnenix.MPDetectors;
import com.zalnenix.MPUtils;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.cocos2dx.gesture.MTGestureInfo;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.Node.Framebuffers;

public class MPDetector implements DetectorUtils.OnDetectingTextureStateListener {
    private static final String TAG = "bribenor.Detector.MPDetector";

    /**
     * Keeps its Framebuffer alive: the constructor adds a reference and release(boolean) drops it.
     * A flag guarded by lock records whether the consumer has marked the frame in use.
     */
    private static class MPTextureFrame extends AppTextureFrame {
        private final Object lock = new Object();
        private boolean using = false;
        private Framebuffers.Framebuffer texture;

        public MPTextureFrame(Framebuffers.Framebuffer texture) {
            super(
                    texture.texture(),
                    texture.width(),
                    texture.height()
            );
            this.texture = texture;
            texture.increaseRenferences();
            // The frame carries the framebuffer's own timestamp.
            setTimestamp(this.texture.timestamp());
        }
        boolean getUsing() {
            synchronized (lock) {
                return using;
            }
        }
        /**
         * With needWait the frame first releases its own hold. Either way the call blocks in
         * waitUntilReleased until the frame is released, then drops the framebuffer reference. An
         * interrupt restores the thread's interrupt flag and is rethrown as RuntimeException
         * before the reference is dropped.
         */
        void release(boolean needWait) {
            if (needWait) {
                release();
            }
            try {
                waitUntilReleased();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
            texture.decreaseRenferences();
            texture = null;
        }
        /**
         * The flag is set before the base call, so getUsing reports the frame as busy from this
         * point.
         */
        @Override
        public void setInUse() {
            synchronized (lock) {
                using = true;
            }
            super.setInUse();
        }
        /**
         * Both release overloads clear the flag after the base release, which lets onTexture
         * replace the frame.
         */
        @Override
        public void release() {
            super.release();
            synchronized (lock) {
                using = false;
            }
        }
        @Override
        public void release(GlSyncToken syncToken) {
            super.release(syncToken);
            synchronized (lock) {
                using = false;
            }
        }
    }

    /**
     * Shared lifecycle of one pipeline: mDetecting is true from a successful init until close or
     * unInit, and it gates both frame delivery and reopening. Subclasses supply the native open,
     * close and release steps and the frame interface.
     */
    private abstract static class BaseMPDetector extends BaseGPUDetector implements BaseGLRenderer.OnEGLContextListener {
        private MPTextureFrame mTextureFrame;
        private boolean mDetecting;
        protected BaseMPDetector(Context context, BaseGLRenderer renderer) {
            super(context, renderer);
        }

        /**
         * Stops delivery and closes the pipeline while staying registered for EGL events; only a
         * new init turns delivery back on.
         */
        @Override
        protected void close() {
            mDetecting = false;
            closeInternal();
        }
        protected void closeInternal() {
            if (mTextureFrame != null) {
                // release(false) skips giving up the frame's own hold but still blocks until the
                // frame is released.
                mTextureFrame.release(false);
                mTextureFrame = null;
            }
        }
        /**
         * Order matters: the native asset manager is set up for assetDirPath before openInternal
         * builds the pipeline. Either failure returns -1; success sets mDetecting, registers for
         * EGL events and returns 0.
         */
        protected int init(String assetDirPath) {
            if (!MPUtils.initializeNativeAssetManager(mWeakContext.get(), assetDirPath)) {
                LogDebug.e(TAG, "init() error!(!MPUtils.initializeNativeAssetManager())");
                return -1;
            }
            if (openInternal() < 0) {
                return -1;
            }
            mDetecting = true;
            mRenderer.addOnEGLContextListener(this);
            return 0;
        }
        /**
         * A recreated EGL context gets a freshly opened pipeline, but only while detection is on.
         */
        @Override
        public void onCreateEglContext() {
            if (mDetecting) {
                openInternal();
            }
        }
        /**
         * Frees the processor and the current frame, releasing the frame's own hold and waiting
         * for it.
         */
        @Override
        public void onDestroyEglContext() {
            releaseInternal();
        }
        @Override
        public void onDetectingTextureAvailable(Framebuffers.Framebuffer texture) {
            if (texture == null) {
                return;
            }
            if (mDetecting) {
                MPUtils.TextureFrameInterface textureFrame = getTextureFrameInterface();
                if (textureFrame != null) {
                    onTexture(textureFrame, texture);
                }
            }
        }
        /**
         * A reset closes and reopens the pipeline so it starts from a clean state.
         */
        @Override
        public void onDetectingTextureReset() {
            if (mDetecting) {
                closeInternal();
                openInternal();
            }
        }

        /**
         * At most one frame is outstanding. If the current one is still in use, this texture is
         * skipped; otherwise the old frame's framebuffer reference is dropped before the new
         * texture is wrapped and delivered.
         */
        protected void onTexture(MPUtils.TextureFrameInterface textureFrame, Framebuffers.Framebuffer texture) {
            if (mTextureFrame != null && mTextureFrame.getUsing()) {
                LogDebug.i(TAG, "(mTextureFrame != null && mTextureFrame.getUsing())");
                return;
            }
            if (mTextureFrame != null) {
                mTextureFrame.release(false);
                mTextureFrame = null;
            }
            mTextureFrame = new MPTextureFrame(texture);
            textureFrame.onTextureFrame(mTextureFrame);
        }

        protected abstract int openInternal();
        /**
         * Unlike closeInternal, this gives up the frame's own hold first (release(true)) and then
         * waits.
         */
        protected void releaseInternal() {
            if (mTextureFrame != null) {
                mTextureFrame.release(true);
                mTextureFrame = null;
            }
        }
        protected abstract MPUtils.TextureFrameInterface getTextureFrameInterface();

        @Override
        protected void unInit() {
            // Unregisters before releasing so no EGL callback reopens the pipeline during
            // teardown.
            mRenderer.removeOnEGLContextListener(this);
            mDetecting = false;
            releaseInternal();
            super.unInit();
        }
    }
    private class HandsDetector extends BaseMPDetector implements DetectorUtils.MPHandsDetectorInterface {
        /**
         * Frames counted since the last one that was delivered.
         */
        private int mCount = 0;

        HandsDetector(Context context, BaseGLRenderer renderer) {
            super(context, renderer);
        }
        @Override
        protected MPUtils.TextureFrameInterface getTextureFrameInterface() {
            return mDetectors.getHandsTextureFrameInterface();
        }
        @Override
        protected void onTexture(MPUtils.TextureFrameInterface textureFrame, Framebuffers.Framebuffer texture) {
            // Detect on every frame or only on every 7th frame
            final int interval = textureFrame.isReadyForFrame() ? 1 : 7;
            // Example: with interval 7, mCount runs 1 to 6 while frames are skipped, and the
            // seventh frame resets it to 0 and is delivered; with interval 1 every frame passes.
            if (++mCount >= interval) {
                mCount = 0;
                super.onTexture(textureFrame, texture);
            } else {
                LogDebug.i(TAG, "mCount: " + mCount + " < " + interval);
            }
        }
        @Override
        protected int openInternal() {
            int r = mDetectors.openHands(mWeakContext.get(), mRenderer.getNativeContext());
            if (r == 0) {
                // The counter restarts only after a successful open.
                mCount = 0;
            }
            return r;
        }
        @Override
        protected void closeInternal() {
            mDetectors.closeHands();
            super.closeInternal();
        }
        @Override
        protected void releaseInternal() {
            mDetectors.releaseHandsProcessor();
            super.releaseInternal();
        }
        @Override
        public MPUtils.LandmarksInterface getMPHandsLandmarksInterface() {
            return mDetectors.getHandsLandmarks();
        }
        @Override
        public int openMPHands(String assetDirPath, int type) {
            // The callback runs init; how open combines it with type is decided by
            // BaseGPUDetector.
            return open(type, () -> init(assetDirPath));
        }
        @Override
        public void closeMPHands(int type) {
            close(type);
        }
        @Override
        public String getMPGesture(boolean mirror) {
            // Reads every landmark as an x, y, z triple, so landmark n starts at index n*3,
            // together with state bits. The bits are masked with 0xFF0 and three patterns map to
            // gesture types 12, 1 and 2; any other pattern gives null.
            MPUtils.LandmarksInterface landmarks = mDetectors.getHandsLandmarks();
            float[] points = new float[landmarks.getLandmarksSize() * 3];
            final int stateBits = landmarks.getLandmarks(-1, points, null, null,2);
            float x = 0;
            float y = 0;
            int gestureType = 0;
            switch(stateBits & 0xFF0) {
                case 0x010:
                    x = points[8 * 3 + 0];
                    // The vertical axis is inverted: landmark 8 at (0.3, 0.2) gives (0.3, 0.8).
                    y = 1 - points[8 * 3 + 1];
                    gestureType = 12;
                    break;
                case 0x110:
                case 0x0E0:
                    // The position is the midpoint of landmarks 4 and 8: x values 0.2 and 0.4 give
                    // 0.3.
                    x = (points[4 * 3 + 0] + points[8 * 3 + 0]) / 2f;
                    y = 1 - (points[4 * 3 + 1] + points[8 * 3 + 1]) / 2f;
                    gestureType = 1;
                    break;
                case 0x0D0:
                    x = (points[4 * 3 + 0] + points[8 * 3 + 0]) / 2f;
                    y = 1 - (points[4 * 3 + 1] + points[8 * 3 + 1]) / 2f;
                    gestureType = 2;
                    break;
                default:
                    break;
            }
            if (gestureType != 0) {
                MTGestureInfo result = new MTGestureInfo();
                if (mirror) {
                    // Mirroring flips x only, so 0.3 becomes 0.7.
                    x = 1 - x;
                }
                MTGestureInfo.GesturesBean info = new MTGestureInfo.GesturesBean(gestureType, x, y);
                result.gestures.add(info);
                // The result holds a single gesture entry serialized to JSON.
                return MTJSONUtils.toJson(result);
            }
            return null;
        }
    }
    private class FaceMeshDetector extends BaseMPDetector implements DetectorUtils.MPFaceMeshDetectorInterface {
        /**
         * Read by openInternal, so it also applies whenever the pipeline is reopened after an EGL
         * context change or a reset.
         */
        private boolean mUseRefine;
        FaceMeshDetector(Context context, BaseGLRenderer renderer) {
            super(context, renderer);
        }
        @Override
        protected MPUtils.TextureFrameInterface getTextureFrameInterface() {
            return mDetectors.getFaceMeshTextureFrameInterface();
        }
        @Override
        protected int openInternal() {
            return mDetectors.openFaceMesh(mWeakContext.get(), mRenderer.getNativeContext(), mUseRefine);
        }
        @Override
        protected void closeInternal() {
            mDetectors.closeFaceMesh();
            super.closeInternal();
        }
        @Override
        protected void releaseInternal() {
            mDetectors.releaseFaceMeshProcessor();
            super.releaseInternal();
        }
        @Override
        public MPUtils.LandmarksInterface getMPFaceMeshLandmarksInterface() {
            return mDetectors.getFaceMeshLandmarks();
        }
        @Override
        public int openMPFaceMesh(String assetDirPath, boolean useRefine, int type) {
            // mUseRefine is assigned before init so that openInternal picks up the new value.
            return open(type, () -> {
                mUseRefine = useRefine;
                return init(assetDirPath);
            });
        }
        @Override
        public void closeMPFaceMesh(int type) {
            close(type);
        }
    }
    /**
     * Shared by both inner detectors, which reach it through the enclosing instance.
     */
    private final MPDetectors mDetectors = new MPDetectors(3);
    private final FaceMeshDetector mFaceMeshDetector;
    private final HandsDetector mHandsDetector;
    public MPDetector(Context context, BaseGLRenderer renderer) {
        // Both pipelines are built with the same context and renderer.
        mHandsDetector = new HandsDetector(context, renderer);
        mFaceMeshDetector = new FaceMeshDetector(context, renderer);
    }
    public DetectorUtils.MPFaceMeshDetectorInterface getMPFaceMeshDetectorInterface() {
        return mFaceMeshDetector;
    }
    public DetectorUtils.MPHandsDetectorInterface getMPHandsDetectorInterface() {
        return mHandsDetector;
    }
    /**
     * Every frame goes to both pipelines, hands first; each ignores it unless its own detection is
     * on.
     */
    @Override
    public void onDetectingTextureAvailable(Framebuffers.Framebuffer texture) {
        mHandsDetector.onDetectingTextureAvailable(texture);
        mFaceMeshDetector.onDetectingTextureAvailable(texture);
    }
    @Override
    public void onDetectingTextureReset() {
        mHandsDetector.onDetectingTextureReset();
        mFaceMeshDetector.onDetectingTextureReset();
    }
    public void release() {
        // Face mesh is released before hands; release comes from BaseGPUDetector.
        mFaceMeshDetector.release();
        mHandsDetector.release();
    }
}
