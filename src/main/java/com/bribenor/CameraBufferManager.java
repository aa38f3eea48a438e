/*
 * Triple-buffers camera frames between a producer and a consumer under one lock, using three
 * CameraBuffer slots whose byte arrays move between them by reference. The producer calls
 * producerUpdateBuffer to publish a filled array into the producer slot. In return it gets an
 * array to fill next: the unconsumed frame it replaced, or else the idle one, with a new array
 * allocated only when neither exists. The consumer calls consumerRequestBuffer, which promotes a
 * pending producer frame into the consumer slot and parks the previous consumer array in the idle
 * slot. Both sides get null until init succeeds, and release clears everything so init can run
 * again.
 */
package com.bribenor;

import android.graphics.ImageFormat;

public class CameraBufferManager {

    private static final String TAG = "BribeNor.CameraBufferManager";

    private final Object mLock = new Object();

    private CameraBuffer mProducerBuffer = new CameraBuffer();
    private CameraBuffer mConsumerBuffer = new CameraBuffer();
    private CameraBuffer mIdleBuffer = new CameraBuffer();

    /**
     * A zero format means uninitialized: both buffer exchanges return null while it is zero, and
     * init only proceeds while it is zero.
     */
    private int mFormat = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Returns the consumer slot object itself; if no new frame arrived since the last call it
     * still holds the previous frame, and before the first frame its array is null.
     */
    CameraBuffer consumerRequestBuffer() {
        synchronized (mLock) {
            if (mFormat == 0) {
                return null;
            }

            // The old consumer frame must move to idle before the producer frame overwrites the
            // consumer slot, otherwise its array would drop out of circulation instead of being
            // handed back to the producer.
            if (CameraBuffer.readBuffer(mProducerBuffer) != null) {
                CameraBuffer.transportBuffer(mIdleBuffer, mConsumerBuffer);
                CameraBuffer.transportBuffer(mConsumerBuffer, mProducerBuffer);
            }

            return mConsumerBuffer;
        }
    }

    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns 0 on success and -1 when already initialized, when the format is not NV21, or when
     * either dimension is not positive; NV21 is the only format accepted.
     */
    public int init(int format, int width, int height) {
        synchronized (mLock) {
            if (mFormat != 0) {
                return -1;
            }

            if (format != ImageFormat.NV21) {
                return -1;
            }

            if (width <= 0 || height <= 0) {
                return -1;
            }

            if (ImageFormat.getBitsPerPixel(format) < 0) {
                return -1;
            }

            mFormat = format;
            mWidth = width;
            mHeight = height;

            return 0;
        }
    }

    /**
     * Gets a free array without publishing a frame, yet any unconsumed producer frame is still
     * discarded because its array is the one handed back.
     */
    public byte[] producerUpdateBuffer() {
        return producerUpdateBuffer(null, false, 0, 0, 0);
    }

    public void release() {
        synchronized (mLock) {
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;

            CameraBuffer.releaseBuffer(mProducerBuffer);
            CameraBuffer.releaseBuffer(mConsumerBuffer);
            CameraBuffer.releaseBuffer(mIdleBuffer);
        }
    }

    public byte[] producerUpdateBuffer(byte[] buffer, boolean facingFront, int cameraOrientation,
            int senserOrientation, int displayRotation) {
        synchronized (mLock) {
            if (mFormat == 0) {
                return null;
            }

            // Reuse the unconsumed producer frame if there is one, otherwise the idle one
            CameraBuffer idleBuffer = CameraBuffer.readBuffer(mProducerBuffer) != null ?
                    mProducerBuffer : mIdleBuffer;

            // Clearing the chosen slot passes ownership of its array to the caller; when the
            // producer slot was chosen, its pending frame is dropped before the new one is stored.
            byte[] idleData = CameraBuffer.readBuffer(idleBuffer);
            CameraBuffer.releaseBuffer(idleBuffer);

            if (buffer != null) {
                CameraBuffer.transportData(mProducerBuffer, buffer, facingFront, cameraOrientation,
                        senserOrientation, displayRotation);
            }

            if (idleData == null) {
                // Example: NV21 uses 12 bits per pixel, so 640x480 gives 640 * 480 * 12 / 8 =
                // 460800 bytes.
                idleData = new byte[mWidth * mHeight * ImageFormat.getBitsPerPixel(mFormat) / 8];
            }
            return idleData;
        }
    }

    /**
     * Holds one frame's array reference plus the facing and orientation values that travel with
     * it; the static helpers let the manager move slots without touching private state.
     */
    static class CameraBuffer {

        private byte[] mBuffer = null;
        private boolean mFacingFront = true;
        private int mCameraOrientation = 0;
        private int mSenserOrientation = 0;
        private int mDisplayRotation = 0;

        static byte[] readBuffer(CameraBuffer cameraBuffer) {
            return cameraBuffer.mBuffer;
        }

        static void releaseBuffer(CameraBuffer cameraBuffer) {
            cameraBuffer.release();
        }

        static void transportBuffer(CameraBuffer destBuffer, CameraBuffer srcBuffer) {
            destBuffer.transportFrom(srcBuffer);
        }

        static void transportData(CameraBuffer destCameraBuffer, byte[] buffer,
                boolean facingFront, int cameraOrientation, int senserOrientation,
                int displayRotation) {
            destCameraBuffer.transportFrom(buffer, facingFront, cameraOrientation,
                    senserOrientation, displayRotation);
        }

        /**
         * Resets to the defaults: no array, front facing, all angles zero.
         */
        private void release() {
            mBuffer = null;
            mFacingFront = true;
            mCameraOrientation = 0;
            mSenserOrientation = 0;
            mDisplayRotation = 0;
        }

        /**
         * Moves rather than copies: the destination takes the source's array reference and
         * metadata, then the source is reset, so an array sits in only one slot; a null source
         * leaves the destination unchanged.
         */
        private void transportFrom(CameraBuffer cameraBuffer) {
            if (cameraBuffer == null) {
                return;
            }

            mBuffer = cameraBuffer.mBuffer;
            mFacingFront = cameraBuffer.mFacingFront;
            mCameraOrientation = cameraBuffer.mCameraOrientation;
            mSenserOrientation = cameraBuffer.mSenserOrientation;
            mDisplayRotation = cameraBuffer.mDisplayRotation;

            cameraBuffer.release();
        }

        public byte[] getBuffer() {
            return mBuffer;
        }

        int getCameraOrientation() {
            return mCameraOrientation;
        }

        int getDisplayRotation() {
            return mDisplayRotation;
        }

        int getSenserOrientation() {
            return mSenserOrientation;
        }

        boolean isFacingFront() {
            return mFacingFront;
        }

        private void transportFrom(byte[] buffer, boolean facingFront, int cameraOrientation,
                int senserOrientation, int displayRotation) {
            mBuffer = buffer;
            mFacingFront = facingFront;
            mCameraOrientation = cameraOrientation;
            mSenserOrientation = senserOrientation;
            mDisplayRotation = displayRotation;
        }
    }
}
