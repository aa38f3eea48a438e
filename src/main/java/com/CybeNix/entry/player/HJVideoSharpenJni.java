/*
 * A Java front for a native sharpen step. setParam clamps the sharpen strength and the boost into
 * 0 to 1 before passing them on, while process and done forward their arguments unchanged. The two
 * getters only return fields that start at 0 and are never assigned in the Java code here.
 */
package com.CybeNix.entry.player;

import androidx.annotation.Keep;

import com.CybeNix.entry.HJBaseNativeInstance;

@Keep
public class HJVideoSharpenJni extends HJBaseNativeInstance {
    private int m_lastOutputTextureId = 0;
    private long m_lastElapsedMs = 0;

    /**
     * Limits the value to 0 to 1, so 1.4 becomes 1.0 and -0.2 becomes 0.0; NaN passes through both
     * Math calls as NaN.
     */
    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    public int init() {
        return nativeInit();
    }

    /**
     * Only the two floats are clamped; the denoise flag and the native status code pass through as
     * they are.
     */
    public int setParam(float sharpen, boolean enableDenoise, float boost) {
        float s = clamp01(sharpen);
        float b = clamp01(boost);
        return nativeSetParam(s, enableDenoise, b);
    }

    public int process(int textureId, int width, int height) {
        return nativeProcess(textureId, width, height);
    }

    public int getLastOutputTextureId() {
        return m_lastOutputTextureId;
    }

    public long getLastElapsedMs() {
        return m_lastElapsedMs;
    }

    public void done() {
        nativeDone();
    }

    /**
     * Has no cleanup of its own and just calls done.
     */
    public void release() {
        done();
    }

    private native int nativeInit();
    private native int nativeSetParam(float sharpen, boolean enableDenoise, float boost);
    private native int nativeProcess(int textureId, int width, int height);
    private native void nativeDone();
}
