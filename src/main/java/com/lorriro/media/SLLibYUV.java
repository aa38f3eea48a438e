/*
 * Wraps two native converters from planar YUV to ABGR: each takes the separate Y, U and V planes
 * with their strides and writes width x height pixels into dst_abgr at its stride. The converters
 * report failure only by logging, so callers get no result back. init always returns 0 and release
 * does nothing.
 */
package com.lorriro.media;

import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class SLLibYUV {
    private static final String TAG = SLLibYUV.class.getSimpleName();

    public int init() {
        return 0;
    }

    /**
     * A false native result is only logged; the caller cannot detect the failure and dst_abgr may
     * be left unwritten.
     */
    public void H420ToABGR(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU, ByteBuffer srcV, int strideV, ByteBuffer dst_abgr, int dst_stride_abgr, int width, int height) {
        boolean ret = nativeH420ToABGR(srcY, strideY, srcU, strideU, srcV, strideV, dst_abgr, dst_stride_abgr, width, height);
        if (!ret) {
            LogDebug.e(TAG, "H420ToABGR() error!");
        }
    }

    /**
     * Same contract as H420ToABGR, calling the I420 native converter.
     */
    public void I420ToABGR(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU, ByteBuffer srcV, int strideV, ByteBuffer dst_abgr, int dst_stride_abgr, int width, int height) {
        boolean ret = nativeI420ToABGR(srcY, strideY, srcU, strideU, srcV, strideV, dst_abgr, dst_stride_abgr, width, height);
        if (!ret) {
            LogDebug.e(TAG, "I420ToABGR() error!");
        }
    }

    public void release() {

    }

    private native boolean nativeH420ToABGR(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU, ByteBuffer srcV, int strideV, ByteBuffer dst_abgr, int dst_stride_abgr, int width, int height);

    private native boolean nativeI420ToABGR(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU, ByteBuffer srcV, int strideV, ByteBuffer dst_abgr, int dst_stride_abgr, int width, int height);

}
