/*
 * Runs face landmark detection on downscaled copies of rendered frames. On the calling GL thread,
 * onDetectingBufferAvailable reads a scaled RGBA copy of the frame through the PBO reader and
 * swaps it into an idle slot. A task queued on mFaceManager then swaps that slot into the detect
 * slot, converts it to a vertically flipped 4:2:0 YUV image, runs QhFaceApi on it and passes the
 * faces to updateFacesInfo. getFacePointF reads those results back and can substitute a fixed
 * default face. Once a task sees an out-of-order GL index, mInvalidData latches and every later
 * frame only frees resources.
 */
package com.bribenor.Detector;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.lorriro.bribenor.SLPBOReader2;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceDetector extends RIFaceDetector {
    /**
     * Detection size for portrait input; for landscape input the two values are swapped, giving
     * 320x180.
     */
    private static final int DETECT_WIDTH = 180;
    private static final int DETECT_HEIGHT = 320;
    private static final String TAG = "FaceDetectorForFaceU";

    /**
     * Highest GL index seen by any queued detection task. It is static, so it is shared by every
     * instance, and a task carrying a smaller index latches mInvalidData.
     */
    private static int gGlIndex = 0;

    private SLPBOReader2 mPboReader = null;
    /**
     * Byte array tagged with the size it was allocated for, so callers reallocate only when the
     * detection size changes.
     */
    private static class Buffer {
        int width = 0;
        int height = 0;
        byte[] buffer = null;

        /**
         * Zeroing width and height makes the next size comparison fail, so the array is
         * reallocated on next use.
         */
        void release() {
            width = 0;
            height = 0;
            buffer = null;
        }
    }
    /**
     * The three RGBA slots rotate: read is filled on the GL thread, idle holds the newest complete
     * frame, and detect is the one the queued task converts. References are swapped only under
     * mBufferLock.
     */
    private Buffer mScaledReadRGBBuffer = new Buffer();
    private Buffer mScaledDetectRGBBuffer = new Buffer();
    private Buffer mScaledIdleRGBBuffer = new Buffer();
    /**
     * mNV12Buffer receives the converted frame and mNV12BufferFlip the same frame upside down,
     * which is what reaches the detector; both arrays are sized from mNV12Buffer's width and
     * height.
     */
    private Buffer mNV12Buffer = new Buffer();
    private Buffer mNV12BufferFlip = new Buffer();
    private final Object mBufferLock = new Object();
    /**
     * Only ever set to true in this class, so once set, detection stays off for this instance.
     */
    private AtomicBoolean mInvalidData = new AtomicBoolean(false);

    /**
     * Fills the entry with a fixed default face: 95 points zeroed, seven of them placed at preset
     * coordinates in a 160x90 (landscape) or 90x160 (portrait) reference frame scaled to the
     * detection size, and expression flags and angles cleared. mFacePoints needs at least 95
     * slots.
     */
    private void getEmptyFace(FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo) {
        if (faceUFaceInfo == null) {
            return;
        }

        faceUFaceInfo.mDetected = true;
        faceUFaceInfo.mFrontCamera = false;
        for (int i = 0; i < 95; i++) {
            if (faceUFaceInfo.mFacePoints[i] == null) {
                faceUFaceInfo.mFacePoints[i] = new PointF();
            }
            faceUFaceInfo.mFacePoints[i].x = 0;
            faceUFaceInfo.mFacePoints[i].y = 0;
        }

        // Before the first frame the detection size is 0x0, so every scale is 0 and all points end
        // at 0.
        faceUFaceInfo.mFaceDetWidth = mCameraDecW;
        faceUFaceInfo.mFaceDetHeight = mCameraDecH;
        if (faceUFaceInfo.mFaceDetWidth > faceUFaceInfo.mFaceDetHeight) {
            // Example: for 320x180, scaleW = 320/160 = 2 and scaleH = 180/90 = 2, so point 39
            // becomes about (193.96, 73.54) before mirroring.
            final float scaleW = faceUFaceInfo.mFaceDetWidth / 160.0f;
            final float scaleH = faceUFaceInfo.mFaceDetHeight / 90.0f;
            faceUFaceInfo.mFacePoints[39].x = 96.98045f * scaleW;
            faceUFaceInfo.mFacePoints[39].y = 36.768097f * scaleH;
            faceUFaceInfo.mFacePoints[45].x = 90.18387f * scaleW;
            faceUFaceInfo.mFacePoints[45].y = 36.525116f * scaleH;
            faceUFaceInfo.mFacePoints[51].x = 80.76038f * scaleW;
            faceUFaceInfo.mFacePoints[51].y = 36.355556f * scaleH;
            faceUFaceInfo.mFacePoints[57].x = 73.83659f * scaleW;
            faceUFaceInfo.mFacePoints[57].y = 36.46944f * scaleH;
            faceUFaceInfo.mFacePoints[66].x = 90.85895f * scaleW;
            faceUFaceInfo.mFacePoints[66].y = 44.215195f * scaleH;
            faceUFaceInfo.mFacePoints[71].x = 80.53021f * scaleW;
            faceUFaceInfo.mFacePoints[71].y = 44.147713f * scaleH;
            faceUFaceInfo.mFacePoints[78].x = 85.84371f * scaleW;
            faceUFaceInfo.mFacePoints[78].y = 50.88611f * scaleH;
        } else {
            final float scaleW = faceUFaceInfo.mFaceDetWidth / 90.0f;
            final float scaleH = faceUFaceInfo.mFaceDetHeight / 160.0f;
            faceUFaceInfo.mFacePoints[39].x = 56.663044f * scaleW;
            faceUFaceInfo.mFacePoints[39].y = 74.875465f * scaleH;
            faceUFaceInfo.mFacePoints[45].x = 49.538357f * scaleW;
            faceUFaceInfo.mFacePoints[45].y = 74.72132f * scaleH;
            faceUFaceInfo.mFacePoints[51].x = 38.892017f * scaleW;
            faceUFaceInfo.mFacePoints[51].y = 74.61875f * scaleH;
            faceUFaceInfo.mFacePoints[57].x = 31.77602f * scaleW;
            faceUFaceInfo.mFacePoints[57].y = 74.484604f * scaleH;
            faceUFaceInfo.mFacePoints[66].x = 49.886257f * scaleW;
            faceUFaceInfo.mFacePoints[66].y = 84.35812f * scaleH;
            faceUFaceInfo.mFacePoints[71].x = 38.576107f * scaleW;
            faceUFaceInfo.mFacePoints[71].y = 84.14751f * scaleH;
            faceUFaceInfo.mFacePoints[78].x = 44.18642f * scaleW;
            faceUFaceInfo.mFacePoints[78].y = 91.90639f * scaleH;
        }
        // mFrontCamera was just set false, so this always runs: each x becomes width - x, e.g. 320
        // - 193.96 = 126.04, and zeroed points move to x = width.
        if (!faceUFaceInfo.mFrontCamera) {
            for (PointF facePoint : faceUFaceInfo.mFacePoints) {
                facePoint.x = faceUFaceInfo.mFaceDetWidth - facePoint.x;
            }
        }
        faceUFaceInfo.mOpenMouth = false;
        faceUFaceInfo.isHeadLR = false;
        faceUFaceInfo.isHeadUD = false;
        faceUFaceInfo.isEyebrowUp = false;
        faceUFaceInfo.isEyeBlink = false;
        faceUFaceInfo.mAngleX = 0f;
        faceUFaceInfo.mAngleY = 0f;
        faceUFaceInfo.mAngleZ = 0f;
    }
    /**
     * Reports whether the first entry holds a face. With reset_if_invalid, a failed or empty read
     * is replaced by the default face and true is returned; otherwise a negative getRIFacesInfo
     * result gives false. Nothing is read once mInvalidData is set.
     */
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfoList, boolean reset_if_invalid) {
        if (mInvalidData.get()) {
            return false;
        }
        final int ret = getRIFacesInfo(0, faceUFaceInfoList);
        if (ret < 0 && !reset_if_invalid) {
            return false;
        }
        if(faceUFaceInfoList == null || faceUFaceInfoList[0] == null) {
            return false;
        }
        if(reset_if_invalid && !faceUFaceInfoList[0].mDetected) {
            getEmptyFace(faceUFaceInfoList[0]);
        }
        return faceUFaceInfoList[0].mDetected;
    }

    public void onDetectingBufferAvailable(int glIndex, int width, int height) {
        if (mInvalidData.get()) {
            onReleaseGLResource(glIndex);
            mScaledReadRGBBuffer.release();
            mScaledDetectRGBBuffer.release();
            mScaledIdleRGBBuffer.release();
            mNV12Buffer.release();
            mNV12BufferFlip.release();
            return;
        }
        if (width != 0 && height != 0) {
            synchronized (mLock) {
                if (mFaceManager == null) {
                    return;
                }
                // The detection size is fixed by the first frame's orientation and kept
                // afterwards, even if later frames rotate.
                if (mCameraDecW == 0 || mCameraDecH == 0) {
                    if (width > height) {
                        mCameraDecW = DETECT_HEIGHT;
                        mCameraDecH = DETECT_WIDTH;
                    } else {
                        mCameraDecW = DETECT_WIDTH;
                        mCameraDecH = DETECT_HEIGHT;
                    }
                }
                // readScaledRGBBuffer
                if (mScaledReadRGBBuffer.width != mCameraDecW || mScaledReadRGBBuffer.height != mCameraDecH) {
                    mScaledReadRGBBuffer.width = mCameraDecW;
                    mScaledReadRGBBuffer.height = mCameraDecH;
                    // Four bytes per RGBA pixel: 320x180 needs 230400 bytes.
                    mScaledReadRGBBuffer.buffer = new byte[mCameraDecW * mCameraDecH * 4];
                }
                if (mPboReader == null) {
                    mPboReader = new SLPBOReader2();
                }
                // A nonzero result drops this frame before the swap, so idle still holds the
                // previous complete frame.
                if (mPboReader.readScaledRGBBuffer(width, height, mScaledReadRGBBuffer.buffer, mScaledReadRGBBuffer.width, mScaledReadRGBBuffer.height) != 0) {
                    return;
                }
                // switch
                synchronized (mBufferLock) {
                    // Publishes the fresh frame as idle and reuses the old idle array as the next
                    // read target, so the GL thread never writes into a slot the task may be
                    // converting.
                    Buffer b = mScaledReadRGBBuffer;
                    mScaledReadRGBBuffer = mScaledIdleRGBBuffer;
                    mScaledIdleRGBBuffer = b;
                }
                // The conversion and detection run in a task handed to mFaceManager's queue; the
                // lambda captures glIndex for the ordering check.
                mFaceManager.AsyncQueueClearEvent(0, () -> {
                    // Tasks must see non-decreasing glIndex values; an older index latches
                    // mInvalidData, after which onDetectingBufferAvailable only releases the PBO
                    // reader and every buffer.
                    if (glIndex < gGlIndex) {
                        mInvalidData.set(true);
                        return;
                    }
                    gGlIndex = glIndex;
                    Buffer idleBuffer;
                    // switch
                    synchronized (mBufferLock) {
                        // Takes the newest complete frame for detection and hands the previously
                        // detected array back as idle.
                        Buffer detectBuffer = mScaledDetectRGBBuffer;
                        idleBuffer = mScaledIdleRGBBuffer;
                        mScaledDetectRGBBuffer = idleBuffer;
                        mScaledIdleRGBBuffer = detectBuffer;
                    }

                    // These inherited fields are zeroed on every pass, before the faces are handed
                    // on.
                    mCameraId = 0;
                    mImageRotation = 0;
                    mDisplayOrientation = 0;

                    if (mNV12Buffer.width != idleBuffer.width || mNV12Buffer.height != idleBuffer.height) {
                        mNV12Buffer.width = idleBuffer.width;
                        mNV12Buffer.height = idleBuffer.height;
                        // 4:2:0 layout: width*height luma bytes plus half as many interleaved
                        // chroma bytes, e.g. 320*180*3/2 = 86400.
                        mNV12Buffer.buffer = new byte[mNV12Buffer.width * mNV12Buffer.height * 3 / 2];
                        mNV12BufferFlip.buffer = new byte[mNV12Buffer.width * mNV12Buffer.height * 3 / 2];
                    }
                    SLPBOReader2.ABGRToNV21(idleBuffer.buffer, mNV12Buffer.buffer, mNV12Buffer.width, mNV12Buffer.height);
                    // Flips the luma plane vertically: copy row h takes source row height-1-h, so
                    // at height 320 row 0 receives row 319.
                    for (int h = 0; h < mNV12Buffer.height; h++) {
                        if (mNV12Buffer.width >= 0)
                            System.arraycopy(mNV12Buffer.buffer,
                                    (mNV12Buffer.height - 1 - h) * mNV12Buffer.width,
                                    mNV12BufferFlip.buffer,
                                    h * mNV12Buffer.width, mNV12Buffer.width);
                    }
                    // Flips the chroma plane the same way; it starts at offset width*height and
                    // has height/2 rows of width bytes each.
                    for (int h = 0; h < mNV12Buffer.height / 2; h++) {
                        for (int w = 0; w < mNV12Buffer.width; w++) {
                            mNV12BufferFlip.buffer[mNV12Buffer.height * mNV12Buffer.width + h * mNV12Buffer.width + w] =
                                    mNV12Buffer.buffer[mNV12Buffer.height * mNV12Buffer.width + (mNV12Buffer.height / 2 - 1 - h) * mNV12Buffer.width + w];
                        }
                    }
                    // Only the flipped image reaches the detector; a null result is still passed
                    // to updateFacesInfo.
                    QhFaceInfo[] faces = QhFaceApi.faceDetectYUV(mNV12BufferFlip.buffer, mNV12Buffer.width, mNV12Buffer.height, 0);
                    if (faces != null) {
                        LogDebug.d(TAG,"QhFaceApi.faceDetectYUV(), faces.length = " + faces.length);
                    }
                    updateFacesInfo(faces);
                });

            }
        } else {
            LogDebug.e(TAG, "onDetectingBufferAvailable(" + glIndex + ", " + width + ", " + height + ")");
        }
    }

    /**
     * Frees the reader's GL objects and the reader itself under mLock; the next frame builds a new
     * reader.
     */
    public void onReleaseGLResource(int glIndex) {
        LogDebug.d(TAG, "onReleaseGLResource(" + glIndex + ")");
        synchronized (mLock) {
            if (mPboReader != null) {
                mPboReader.releaseGLResource();
                mPboReader.release();
                mPboReader = null;
            }
        }
    }
    @Override
    protected void unInit() {
        // The base class tears down first, then every array is dropped so the next frame
        // reallocates at the detection size.
        super.unInit();
        mScaledReadRGBBuffer.release();
        mScaledDetectRGBBuffer.release();
        mScaledIdleRGBBuffer.release();
        mNV12Buffer.release();
        mNV12BufferFlip.release();
    }
}
