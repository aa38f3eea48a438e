/*
 * Wraps a native matting engine with synchronized methods, so init, process and done never overlap
 * on one instance. There is no callback here. process checks its inputs, sizes the caller-owned
 * result buffer for the frame, resets the result, and then passes everything to nativeProcess,
 * returning the native code.
 */
package com.CybeNix.entry.inference;

import com.CybeNix.entry.HJBaseNativeInstance;

import java.nio.ByteBuffer;

public class HJInferenceMattingJni extends HJBaseNativeInstance {
    public static final int COLOR_TYPE_RGBA = 4;
    public static final int COLOR_TYPE_RGB = 5;

    public synchronized int init(HJInferenceMattingOption option) {
        if (option == null) {
            return -1;
        }
        return nativeInit(option);
    }

    public synchronized int process(
            ByteBuffer frameData,
            int width,
            int height,
            int colorType,
            long timestampNs,
            HJInferenceMattingResult result
    ) {
        if (frameData == null || result == null) {
            return -1;
        }
        // Sizing rejects non-positive or overflowing dimensions. For example, 50000x50000 needs
        // 10,000,000,000 bytes, which is above Integer.MAX_VALUE, so -1 is returned before native
        // code sees the frame.
        if (result.ensureForegroundRgba(width, height) == null) {
            return -1;
        }
        // Clears metadata left over from the previous frame; this runs after sizing, so the buffer
        // it rewinds is the one native code will write.
        result.reset();
        return nativeProcess(frameData, width, height, colorType, timestampNs, result);
    }

    public synchronized void done() {
        nativeDone();
    }

    @Override
    public void release() {
        done();
    }

    private native int nativeInit(HJInferenceMattingOption option);

    private native int nativeProcess(
            ByteBuffer frameData,
            int width,
            int height,
            int colorType,
            long timestampNs,
            HJInferenceMattingResult result
    );

    private native void nativeDone();
}
