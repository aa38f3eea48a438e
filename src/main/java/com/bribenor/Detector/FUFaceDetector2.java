/*
 * Face-tracking detector that copies camera frames into its own buffer on a dedicated worker
 * thread and answers timestamped queries for face and expression data. openFUFaceDetection
 * registers mask bits and starts the worker once; each available buffer posts a MSG_DETECT task
 * that copies the frame and derives the device orientation; reset or teardown runs cleanup under
 * MSG_INIT on the worker. Face results live in mFaceInfos, guarded by mFaceInfoLock, while thread
 * and detector lifetime is guarded by the base class's mLock.
 */
package com.bribenor.Detector;

import android.content.Context;
import android.hardware.Camera;

import com.welsatix.fu.FUFaceData;
import com.welsatix.fu.FUFaceDetector;
import com.welsatix.fu.FUFaceInfo;
import com.ralrito.utils.LogDebug;
import com.bribenor.Node.NodeUtils;
import com.bribenor.Utils.BaseUtils;
import com.utils.thread.BaseThreadEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.melraro.proto.ExpressionProto;
import net.melraro.proto.VectorProto;

public class FUFaceDetector2 extends BaseCPUDetector implements DetectorUtils.FUFaceDetectorInterface {
    private final static String TAG = "bribenor.Detector.FUFaceDetector2";
    private final static int FACE_ARRAY_SIZE = 1;
    /**
     * Entries are looked up by timestamp; getFUFaceInfo reads them only while mFaceInfoLock is
     * held.
     */
    private final ArrayList<FaceInfo> mFaceInfos = new ArrayList<>();
    private final static int MSG_DETECT = 0;
    private final static int MSG_INIT = 1;
    private final static int DETECTOR_STATE_UNINITED = 0;
    private final static int DETECTOR_STATE_INITED = 1;
    private final static int DETECTOR_STATE_ERROR = 2;
    private final Object mFaceInfoLock = new Object();
    private BaseThreadEx mDetectThread;
    private WeakReference<Context> mWeakContext;
    private int mDetectorState = DETECTOR_STATE_UNINITED;
    /**
     * The frame copy is sized from the first buffer after each reset; null means the next buffer
     * sets the size again.
     */
    private byte[] mImageBuffer;
    private long mTimestamp;
    private String mModelPath;
    private byte[] mKey;
    private int mImageWidth;
    private int mImageHeight;
    private boolean mFrontCamera;
    private int mDevOri;
    private FUFaceDetector mDetector;

    private static class FaceInfo {
        long timestamp = 0;
        boolean detected = false;
        FUFaceInfo fuFaceInfo = new FUFaceInfo();
    }

    @Override
    public void closeFUFaceDetection(int mask) {
        close(mask);
    }

    @Override
    public byte[] getFUExpressionInfo(final long timestamp, final boolean exactTimestamp) {
        // Only the first face's data is encoded; null is returned when there is no matching entry
        // or no face data.
        byte[] expressionInfo = null;
        synchronized (mFaceInfoLock) {
            FUFaceInfo fuFaceInfo = getFUFaceInfo(timestamp, exactTimestamp);
            if (fuFaceInfo == null)
                return null;

            List<FUFaceData> face_datas = fuFaceInfo.getFace_datas();
            if (!face_datas.isEmpty()) {
                FUFaceData fuFaceData = face_datas.get(0);
                List<Float> expresses = fuFaceData.getExpress();
                List<Float> eyeL_rotation = fuFaceData.getEyeL_rotation();
                ExpressionProto.expression.Builder expression = ExpressionProto.expression.newBuilder();
                if (!expresses.isEmpty()) {
                    for (final Float express : expresses) {
                        expression.addExpressions(express);
                    }
                }

                // A non-empty rotation list is read at indices 0 to 3, so it must hold at least
                // four values.
                if (!eyeL_rotation.isEmpty()) {
                    VectorProto.Vector.Builder eye_rotate = VectorProto.Vector.newBuilder();
                    eye_rotate.setX(eyeL_rotation.get(0));
                    eye_rotate.setY(eyeL_rotation.get(1));
                    eye_rotate.setZ(eyeL_rotation.get(2));
                    eye_rotate.setW(eyeL_rotation.get(3));
                    expression.setEyeRotate(eye_rotate);
                }
                expressionInfo = expression.build().toByteArray();
            }
        }
        return expressionInfo;
    }

    @Override
    public String getFUFace(final long timestamp, final boolean exactTimestamp) {
        synchronized (mFaceInfoLock) {
            FUFaceInfo fuFaceInfo = getFUFaceInfo(timestamp, exactTimestamp);
            // An empty string, not null, marks a missing face here.
            if (fuFaceInfo == null)
                return "";
            else
                return FUFaceInfo.serialInfo(fuFaceInfo);
        }
    }

    @Override
    public void onDetectingBufferAvailable(NodeUtils.GetDetectingBufferInterface buffer) {
        synchronized (mLock) {
            if (mDetectorState == DETECTOR_STATE_ERROR){
                release();
            }

            if (mDetectThread != null) {
                // Posted under MSG_DETECT, the id that reset and unInit pass with a null runnable
                // before their cleanup.
                mDetectThread.AsyncQueueClearEvent(MSG_DETECT, () -> {
                    LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() in.");

                    int ret = buffer.getDetectingBuffer(imageBuffer -> {
                        if (imageBuffer == null) {
                            LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
                            return -1;
                        }

                        // The first frame after a reset fixes size and camera facing; e.g. 640x480
                        // gives a 460800-byte buffer, 1.5 bytes per pixel.
                        if (mImageBuffer == null) {
                            mImageWidth = imageBuffer.imageWidth;
                            mImageHeight = imageBuffer.imageHeight;
                            mImageBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
                            mFrontCamera = imageBuffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                        }

                        // Frames that differ in size or facing are rejected with -1 until a reset
                        // clears mImageBuffer, so the copy length stays tied to the current frame
                        // size.
                        if (imageBuffer.imageWidth != mImageWidth ||
                                imageBuffer.imageHeight != mImageHeight ||
                                (imageBuffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != mFrontCamera){
                            LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer.imageWidth != mImageWidth || buffer.imageHeight != mImageHeight || (buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != mFrontCamera)");
                            return -1;
                        }

                        mTimestamp = imageBuffer.timestamp;
                        // Rounds the sensor orientation to the nearest multiple of 90 and adds 90:
                        // 100 gives 90+90=180, and 300 gives 270+90=360, wrapped to 0.
                        mDevOri = ((imageBuffer.senserOrientation + 45) / 90 * 90 + 90) % 360;
                        // Copies exactly mImageBuffer.length bytes, so bufferData must be at least
                        // that long.
                        System.arraycopy(imageBuffer.bufferData, 0, mImageBuffer, 0, mImageBuffer.length);
                        return 0;
                    });

                    if (ret < 0)
                        LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() return.");
                });
            }
        }
    }

    @Override
    public void onDetectingBufferReset() {
        synchronized (mLock) {
            if (mDetectThread != null) {
                mDetectThread.AsyncQueueClearEvent(MSG_DETECT, null);
                // Unlike unInit, the worker thread is kept, so detection can resume with new frame
                // dimensions without reopening.
                mDetectThread.SyncQueueEvent(MSG_INIT, () -> {
                    if (mDetector != null) {
                        mDetector.release();
                        mDetector = null;
                    }

                    mImageWidth = mImageHeight = 0;
                    mImageBuffer = null;

                    synchronized (mFaceInfoLock) {
                        mFaceInfos.clear();
                    }
                });
                mDetectorState = DETECTOR_STATE_UNINITED;
            }
        }
    }

    @Override
    public int openFUFaceDetection(Context context, String modelPath, byte[] key, int mask) {
        // Returning 1 when the worker already exists is not negative, so open keeps the new mask
        // bits without tearing down; the stored context, model path and key come from the first
        // call only.
        return open(mask, () -> {
            if (mDetectThread != null) {
                LogDebug.w(TAG, "init() warning! has inited.");
                return 1;
            }

            mWeakContext = new WeakReference<>(context);
            mModelPath = modelPath;
            mKey = key;

            mDetectThread = new BaseThreadEx();
            mDetectThread.start();
            return 0;
        });
    }

    @Override
    protected void unInit() {
        // Runs with mLock held by the base class. Pending detect tasks are cleared first, and
        // detector cleanup is queued on the worker before the worker itself is released, so
        // mDetector is released on the worker thread.
        if (mDetectThread != null) {
            mDetectThread.AsyncQueueClearEvent(MSG_DETECT, null);

            mDetectThread.SyncQueueEvent(MSG_INIT, () -> {
                if (mDetector != null) {
                    mDetector.release();
                    mDetector = null;
                }

                mImageWidth = mImageHeight = 0;
                mImageBuffer = null;

                synchronized (mFaceInfoLock) {
                    mFaceInfos.clear();
                }
            });
            mDetectThread.release();
            mDetectThread = null;
            mDetectorState = DETECTOR_STATE_UNINITED;
        }
        super.unInit();
    }

    /**
     * The caller must hold mFaceInfoLock. Picks the first entry whose timestamp is at or after the
     * request: with entries 10, 20 and 30, a request of 15 yields 20, or null when exactTimestamp
     * is set; 35 yields 30 unless exact; a negative timestamp takes the last entry. An entry with
     * detected false yields null.
     */
    private FUFaceInfo getFUFaceInfo(final long timestamp, final boolean exactTimestamp) {
        if (mFaceInfos.isEmpty())
            return null;

        FaceInfo faceInfo;
        if (timestamp >= 0) {
            int i = 0;
            for (; i < mFaceInfos.size(); i++) {
                if (timestamp <= mFaceInfos.get(i).timestamp)
                    break;
            }
            if (i >= mFaceInfos.size()) {
                if (exactTimestamp){
                    return null;
                } else {
                    i = mFaceInfos.size() - 1;
                }
            } else if (exactTimestamp && mFaceInfos.get(i).timestamp != timestamp) {
                return null;
            }

            faceInfo = mFaceInfos.get(i);
        } else {
            faceInfo = mFaceInfos.get(mFaceInfos.size() - 1);
        }

        if (faceInfo.detected) {
            return faceInfo.fuFaceInfo;
        } else {
            return null;
        }
    }
}
