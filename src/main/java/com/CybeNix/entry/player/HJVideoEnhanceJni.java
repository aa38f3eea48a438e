package com.CybeNix.entry.player;

import androidx.annotation.Keep;

import com.CybeNix.entry.HJBaseNativeInstance;

/**
 * The native video enhancer (denoise, super-resolution, extra sharpening): init with its options,
 * update them with setOption, then process one texture at a time into an output texture of the
 * given size, whose id getLastOutputTextureId gives (the native side stores it here).
 */
@Keep
public class HJVideoEnhanceJni extends HJBaseNativeInstance {
    private int m_lastOutputTextureId = 0;

    public int init(HJVideoEnhanceOption option) {
        if (option == null) {
            return -1;
        }
        return nativeInit(option);
    }

    public int setOption(HJVideoEnhanceOption option) {
        if (option == null) {
            return -1;
        }
        return nativeSetOption(option);
    }

    public int process(int textureId, int width, int height, int outputWidth, int outputHeight) {
        return nativeProcess(textureId, width, height, outputWidth, outputHeight);
    }

    public int getLastOutputTextureId() {
        return m_lastOutputTextureId;
    }

    public void done() {
        nativeDone();
    }

    /** release and done are interchangeable; both end in nativeDone. */
    @Override
    public void release() {
        done();
    }

    private native int nativeInit(HJVideoEnhanceOption option);
    private native int nativeSetOption(HJVideoEnhanceOption option);
    private native int nativeProcess(int textureId, int width, int height, int outputWidth, int outputHeight);
    private native void nativeDone();
}
