/*
 * Java side of a native pose engine. init stores the callback and then starts native code. process
 * forwards frames, and native code reports results through onNativePoseResult, which fills a fresh
 * result through nativeFillResult and passes it to the callback.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

import com.CybeNix.entry.HJBaseNativeInstance;

import java.nio.ByteBuffer;

public class HJInferencePoseJni extends HJBaseNativeInstance {
    private static final String TAG = "HJInferencePoseJni";
    public static final int COLOR_TYPE_RGBA = 4;
    public static final int COLOR_TYPE_RGB = 5;

    public interface PoseResultCallback {
        void onPoseResult(HJInferencePoseResult result);
    }

    /**
     * Set before nativeInit runs, so it is kept even when native init fails; done leaves it in
     * place.
     */
    private PoseResultCallback mPoseResultCallback = null;

    public int init(HJInferencePoseOption option, PoseResultCallback callback) {
        if (option == null) {
            return -1;
        }
        mPoseResultCallback = callback;
        return nativeInit(option);
    }

    public int process(ByteBuffer frame_data, int width, int height, int color_type) {
        return nativeProcess(frame_data, width, height, color_type);
    }

    public void done() {
        nativeDone();
    }

    @Override
    public void release() {
        done();
    }

    // Called from native code when a pose result is ready.
    @SuppressWarnings("unused")
    @Keep
    private void onNativePoseResult(int resultRet) {
        PoseResultCallback callback = mPoseResultCallback;
        if (callback == null) {
            return;
        }
        HJInferencePoseResult result = new HJInferencePoseResult();
        // The stored code is nativeFillResult's return value; the hook's resultRet argument is
        // ignored.
        result.mResultRet = nativeFillResult(result);
        callback.onPoseResult(result);
    }

    private native int nativeInit(HJInferencePoseOption option);

    private native int nativeProcess(ByteBuffer frame_data, int width, int height, int color_type);

    private native void nativeDone();

    private native int nativeFillResult(HJInferencePoseResult result);
}
