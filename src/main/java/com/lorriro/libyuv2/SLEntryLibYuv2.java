package com.lorriro.libyuv2;

import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

/**
 * Wrapper over a native conversion handle. Every call holds mLock, so a conversion never overlaps
 * destroy; once released, the handle is 0 and each call logs and returns -1.
 */
public class SLEntryLibYuv2 {
    private static final String TAG = SLEntryLibYuv2.class.getSimpleName();

    private final Object mLock = new Object();

    private long mHandle;

    public SLEntryLibYuv2() {
        // The handle is not checked here; if create returns 0, every conversion behaves as if the
        // object were already released.
        mHandle = create();
    }

    /**
     * @brief Scale and rotate NV21 image
     * @param srcFrame [in] NV21 src image data
     * @param srcWidth [in] NV21 src image width
     * @param srcHeight [in] NV21 src image height
     * @param dstFrame [out] NV21 dst image data
     * @param dstWidth [in] NV21 dst image width
     * @param dstHeight [in] NV21 dst image height
     * @param degrees [in] Rotate degrees
     * @return the native result, or -1 if already released
     */
    public int nv21ScaleAndRotate(byte[] srcFrame, int srcWidth, int srcHeight, byte[] dstFrame, int dstWidth, int dstHeight, int degrees) {
        synchronized (mLock) {
            if (mHandle == 0) {
                LogDebug.e(TAG, "NV21ScaleAndRotate() error! SLEntryLibYuv2 has released.");
                return -1;
            }

            return nv21ScaleAndRotate(mHandle, srcFrame, srcWidth, srcHeight, dstFrame, dstWidth, dstHeight, degrees);
        }
    }

    /**
     * @brief Convert NV21 to Raw RGB with scale and rotate
     * @param srcFrame [in] NV21 data
     * @param srcWidth [in] NV21 src image width
     * @param srcHeight [in] NV21 src image height
     * @param dstFrame [out] Raw RGB data
     * @param dstWidth [in] Raw RGB image width
     * @param dstHeight [in] Raw RGB image height
     * @param degrees [in] rotate degrees
     * @return the native result, or -1 if already released
     */
    public int nv21ToRawRgbRotate(ByteBuffer srcFrame, int srcWidth, int srcHeight, ByteBuffer dstFrame, int dstWidth, int dstHeight, int degrees) {
        synchronized (mLock) {
            if (mHandle == 0) {
                LogDebug.e(TAG, "nv21ToRawRgbRotate() error! SLEntryLibYuv2 has released.");
                return -1;
            }

            return nv21ToRawRgbRotate(mHandle, srcFrame, srcWidth, srcHeight, dstFrame, dstWidth, dstHeight, degrees);
        }
    }

    /**
     * A single width and height pair describes both the source and the destination frame.
     */
    public int nv21ToRgba(byte[] srcFrame, byte[] dstFrame, int width, int height) {
        synchronized (mLock) {
            if (mHandle == 0) {
                LogDebug.e(TAG, "NV21ToRGBA() error! SLEntryLibYuv2 has released.");
                return -1;
            }

            return nv21ToRgba(mHandle, srcFrame, dstFrame, width, height);
        }
    }

    /**
     * Destroys the handle once and zeroes it, so repeated calls do nothing.
     */
    public void release() {
        synchronized (mLock) {
            if (mHandle != 0) {
                destroy(mHandle);
                mHandle = 0;
            }
        }
    }

    private native long create();

    private native void destroy(long handleId);

    private native int nv21ScaleAndRotate(long handleId, byte[] srcFrame, int srcWidth, int srcHeight, byte[] dstFrame, int dstWidth, int dstHeight, int degrees);

    private native int nv21ToRawRgbRotate(long handleId, ByteBuffer srcFrame, int srcWidth, int srcHeight, ByteBuffer dstFrame, int dstWidth, int dstHeight, int degrees);

    private native int nv21ToRgba(long handleId, byte[] srcFrame, byte[] dstFrame, int frameWidth, int frameHeight);
}
