package com.zalnenix;

import android.content.Context;

import com.bribenor.Utils.BaseUtils;

/** Types shared by the MediaPipe detectors and their users. */
public class MPUtils {
    /**
     * Landmarks of the newest detection result at or before timestamp (a negative timestamp: the
     * newest one). landmarksArray receives x, y, z of each landmark (getLandmarksSize of them),
     * boundsArray (may be null) the transform or bounds of the result, mpWapper (may be null) the
     * result's extra flags; type selects the kind of result. Returns state bits, 0 when nothing
     * was found.
     */
    public interface LandmarksInterface {
        int getLandmarks(long timestamp, float[] landmarksArray, float[] boundsArray, MPWapper mpWapper, int type);

        int getLandmarksSize();
    }

    /** Extra flags of a landmarks result: whether the face pays attention (is shown to the camera). */
    public static class MPWapper {
        private boolean mAttention;

        public void setAttention(boolean attention) {
            mAttention = attention;
        }

        /** Whether the face pays attention. */
        public boolean isAttention() {
            return mAttention;
        }
    }

    /** Lends the newest camera frame kept for detection to a listener, for as long as onBuffer runs. */
    public interface DetectingBufferInterface {
        /** The listener's result, or -1 when there is no listener. */
        int getDetectingBuffer(OnBufferListener listener);
    }

    /** Receives the lent frame (null while none is kept); a negative result rejects it. */
    public interface OnBufferListener {
        int onBuffer(BaseUtils.ImageBuffer buffer);
    }

    /** Hears that a new frame for detection is ready at the source. */
    public interface OnBufferAvailableListener {
        void onBufferAvailable(DetectingBufferInterface detectingBufferInterface);
    }

    /** A graph's entrance for texture frames: whether it takes a frame now, and the frame handed in. */
    public interface TextureFrameInterface {
        boolean isReadyForFrame();

        void onTextureFrame(com.google.mediapipe.framework.AppTextureFrame appTextureFrame);
    }

    /** Hears of each frame (its timestamp and size) just before it goes into a graph. */
    public interface ProcessorListener {
        void onProcessingTextureFrame(long timestamp, int width, int height);
    }

    /**
     * Readies MediaPipe's native asset manager on the models of modelDir; false without a context.
     * MediaPipe's native library is not in the build, so there is nothing more to ready.
     */
    public static boolean initializeNativeAssetManager(Context context, String modelDir) {
        return context != null;
    }
}
