/*
 * Caller-owned matting output that is reused across frames: metadata fields plus a pixel buffer
 * that grows on demand.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Keep
public class HJInferenceMattingResult {
    public int mResultRet = 0;

    public int mWidth = 0;
    public int mHeight = 0;
    public long mTimestampNs = 0;
    public long mElapsedMs = 0;
    public boolean mUseGPU = false;

    /**
     * Direct and in native byte order, as ensureForegroundRgba creates it, so native code can
     * address the memory.
     */
    public ByteBuffer mForegroundRgba;

    public void reset() {
        mResultRet = 0;
        mWidth = 0;
        mHeight = 0;
        mTimestampNs = 0;
        mElapsedMs = 0;
        mUseGPU = false;
        if (mForegroundRgba != null) {
            ((Buffer) mForegroundRgba).position(0);
        }
    }

    public ByteBuffer ensureForegroundRgba(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Computed as a long so the product cannot wrap. For example, 1280x720 gives 1280*720*4 =
        // 3,686,400 bytes.
        long requiredBytes = (long) width * height * 4L;
        if (requiredBytes <= 0 || requiredBytes > Integer.MAX_VALUE) {
            return null;
        }
        int need = (int) requiredBytes;
        // The buffer only grows. A later, smaller frame keeps the larger buffer, and only its
        // limit is cut to the new size. A non-direct buffer is always replaced.
        if (mForegroundRgba == null || !mForegroundRgba.isDirect() || mForegroundRgba.capacity() < need) {
            mForegroundRgba = ByteBuffer.allocateDirect(need).order(ByteOrder.nativeOrder());
        }
        ((Buffer) mForegroundRgba).position(0);
        ((Buffer) mForegroundRgba).limit(need);
        return mForegroundRgba;
    }
}
