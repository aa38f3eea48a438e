/*
 * Java side of a native face detector. init passes the option object to native code and keeps the
 * callback only when that call returns a non-negative value. process forwards each frame buffer.
 * Native code later calls priOnNativeFaceDetectResult, which builds an empty result, has
 * nativeFillResult populate it, and hands it to the stored callback. done clears the callback
 * before shutting down the native side, so any hook call that arrives afterwards returns early;
 * release goes through done.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

import com.CybeNix.entry.HJBaseNativeInstance;

import java.nio.ByteBuffer;

public class HJInferenceFaceDetectJni extends HJBaseNativeInstance {
    public static final int FACE_DETECT_TYPE_NCNN_SCRFD = 4;
    public static final int COLOR_TYPE_RGBA = 4;
    public static final int COLOR_TYPE_RGB = 5;

    public interface FaceDetectResultCallback {
        void onFaceDetectResult(HJInferenceFaceDetectResult result);
    }

    /**
     * Volatile so the callback written by init or done is visible on whatever thread native code
     * uses to invoke the result hook.
     */
    private volatile FaceDetectResultCallback mResultCallback;

    public int init(HJInferenceFaceDetectOption option, FaceDetectResultCallback callback) {
        if (option == null) {
            return -1;
        }
        int ret = nativeInit(option);
        // A failed native init leaves any earlier callback in place rather than installing the new
        // one.
        if (ret >= 0) {
            mResultCallback = callback;
        }
        return ret;
    }

    public int process(ByteBuffer frameData, int width, int height, int colorType, long timestampNs) {
        return nativeProcess(frameData, width, height, colorType, timestampNs);
    }

    public void done() {
        mResultCallback = null;
        nativeDone();
    }

    @Override
    public void release() {
        done();
    }

    // Called from native code when a detection result is ready.
    @SuppressWarnings("unused")
    @Keep
    private void priOnNativeFaceDetectResult(int resultRet) {
        // Read once into a local so a concurrent done cannot null the field between the null check
        // and the call.
        FaceDetectResultCallback callback = mResultCallback;
        if (callback == null) {
            return;
        }
        HJInferenceFaceDetectResult result = new HJInferenceFaceDetectResult();
        // The stored code is nativeFillResult's return value, not the resultRet argument passed to
        // this hook.
        result.mResultRet = nativeFillResult(result);
        callback.onFaceDetectResult(result);
    }

    private native int nativeInit(HJInferenceFaceDetectOption option);

    private native int nativeProcess(ByteBuffer frameData, int width, int height, int colorType, long timestampNs);

    private native void nativeDone();

    private native int nativeFillResult(HJInferenceFaceDetectResult result);
}
