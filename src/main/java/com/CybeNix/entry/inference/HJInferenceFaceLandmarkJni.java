/*
 * Java side of a native face-landmark engine built on the same pattern as the face detector. init
 * accepts only the two PFLD types and stores the callback only after native init succeeds. process
 * forwards frames without a timestamp. Native code reports each result through
 * onNativeFaceLandmarkResult, which creates a result, fills it through nativeFillResult, and
 * passes it on. done nulls the callback before native shutdown, so later hook calls are dropped.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

import com.CybeNix.entry.HJBaseNativeInstance;

import java.nio.ByteBuffer;

public class HJInferenceFaceLandmarkJni extends HJBaseNativeInstance {
    public static final int LANDMARK_TYPE_PFLD_68 = 0;
    public static final int LANDMARK_TYPE_PFLD_98 = 1;
    public static final int COLOR_TYPE_RGBA = 4;
    public static final int COLOR_TYPE_RGB = 5;

    public interface FaceLandmarkResultCallback {
        void onFaceLandmarkResult(HJInferenceFaceLandmarkResult result);
    }

    /**
     * Volatile so native-thread hook calls see init's and done's writes.
     */
    private volatile FaceLandmarkResultCallback mResultCallback;

    public int init(int landmarkType, HJInferenceFaceLandmarkOption option, FaceLandmarkResultCallback callback) {
        if (option == null) {
            return -1;
        }
        // Any value other than the two PFLD constants returns -1 before native code is touched;
        // for example, passing 2 fails here.
        if (landmarkType != LANDMARK_TYPE_PFLD_68 && landmarkType != LANDMARK_TYPE_PFLD_98) {
            return -1;
        }
        int ret = nativeInit(option, landmarkType);
        if (ret >= 0) {
            mResultCallback = callback;
        }
        return ret;
    }

    public int process(ByteBuffer frameData, int width, int height, int colorType) {
        return nativeProcess(frameData, width, height, colorType);
    }

    public void done() {
        mResultCallback = null;
        nativeDone();
    }

    @Override
    public void release() {
        done();
    }

    // Called from native code when a landmark result is ready.
    @SuppressWarnings("unused")
    @Keep
    private void onNativeFaceLandmarkResult(int resultRet) {
        // Copied to a local so a concurrent done cannot null the field between the check and the
        // call.
        FaceLandmarkResultCallback callback = mResultCallback;
        if (callback == null) {
            return;
        }
        HJInferenceFaceLandmarkResult result = new HJInferenceFaceLandmarkResult();
        // As in the detector, the result code comes from nativeFillResult and the hook's resultRet
        // argument is not used.
        result.mResultRet = nativeFillResult(result);
        callback.onFaceLandmarkResult(result);
    }

    private native int nativeInit(HJInferenceFaceLandmarkOption option, int landmarkType);

    private native int nativeProcess(ByteBuffer frameData, int width, int height, int colorType);

    private native void nativeDone();

    private native int nativeFillResult(HJInferenceFaceLandmarkResult result);
}
