/*
 * Runs a face landmark detector on camera frames on a shared worker thread and keeps a short,
 * timestamped history of results for readers. Each frame is downscaled by FACE_SCALE and rotated
 * into mDetectBuffer, then passed to QhFaceApi.faceDetectYUV. priComputePt maps the returned
 * points into display space, and updateFacesInfo stores them. Readers call getFace or
 * getRIFacesInfo, which find an entry by timestamp through getFaces and copy it out under
 * mFaceInfoLock. openRIFaceDetection must succeed before frames are processed; frame handling,
 * reset and unInit all post their work to the same QHFaceAPIManager.
 */
package com.bribenor.Detector;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.Node.NodeUtils;
import com.bribenor.Utils.BaseUtils;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.lorriro.libyuv2.SLEntryLibYuv2;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class RIFaceDetector extends BaseCPUDetector implements DetectorUtils.RIFaceDetectorInterface {
    private static final String TAG = "bribenor.Detector.RIFaceDetector";

    /**
     * Event id for detection tasks, kept apart from MSG_INIT so that pending detections can be
     * cleared without touching setup tasks.
     */
    protected static final int MSG_DETECT = 0;

    //初始化和要跟用到mDetectBuffer的不在同一个线程，所以为了不加锁，将初始化跟检测放在同一个队列任务
    private static final int MSG_INIT = 1;

    /**
     * Null until openRIFaceDetection succeeds and again after unInit; onDetectingBufferAvailable
     * and onDetectingBufferReset return early while it is null.
     */
    protected QHFaceAPIManager mFaceManager = null;
    /**
     * Per-frame values written by the detection task and read by updateFacesInfo and priComputePt
     * on the same task; mCameraId is normalised to 1 or 0.
     */
    protected long mTimestamp;
    protected int mCameraId;
    protected int mImageRotation;
    protected int mDisplayOrientation;

    /**
     * Process-wide owner of the native detector and its worker thread. Calls to start() and
     * release() on an instance do nothing; only init and uninit reach the base class versions
     * through super.
     */
    protected static class QHFaceAPIManager extends BaseThreadEx {
        private static final String TAG = "mediapipe.RIFaceDetector.QHFaceAPIManager";

        private static QHFaceAPIManager mInstance;
        private boolean                 mInited;

        private QHFaceAPIManager() {
        }

        /**
         * An instance is kept only if init returns 0, so after a failure the next call tries
         * again. modelPath and logable have an effect only on the call that creates the instance.
         */
        protected static synchronized QHFaceAPIManager getInstance(final String modelPath,
                                                       final boolean   logable) {
            if(mInstance == null) {
                QHFaceAPIManager instance = new QHFaceAPIManager();
                if(instance.init(modelPath, logable) == 0) {
                    mInstance = instance;
                }
            }
            return mInstance;
        }

        private int init(final String modelPath, final  boolean logable) {
            // mInited is read right after the SyncQueueEvent call, so the result depends on that
            // call having run the task by then.
            super.start();
            SyncQueueEvent(MSG_INIT, ()-> {
                QhFaceApi.setLogable(logable);
                LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() in.");
                mInited = QhFaceApi.qhFaceDetectInit(modelPath, 1) >= 0;
                LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() out.");
            });

            if(mInited) {
                return 0;
            }

            LogDebug.i(TAG, "init() error!");
            // On failure the thread started above is released through uninit, and getInstance
            // leaves mInstance null.
            uninit();
            return -1;
        }

        private void uninit() {
            SyncQueueEvent(MSG_INIT, ()-> {
                if (mInited) {
                    LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() in.");
                    QhFaceApi.qhFaceDetectDestroy();
                    LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() out.");
                    mInited = false;
                }
            });
            super.release();
        }

        @Override
        public int start() {
            return -1;
        }

        @Override
        public void release() {
        }
    }

    /**
     * Guards mFacesInfos and every FacesInfo inside it; detection writes and reader copies both
     * hold it.
     */
    private final Object mFaceInfoLock = new Object();
    /**
     * Oldest entry first: updateFacesInfo appends at the end and recycles from index 0, and
     * getFaces depends on this ascending timestamp order.
     */
    private final ArrayList<FacesInfo>  mFacesInfos = new ArrayList<>();

    /**
     * One stored detection result. Only faces[0] is allocated, which matches MAX_FACES of 1, and
     * all 95 of its points are created up front so later writes never allocate.
     */
    private static class FacesInfo {
        long timestamp;
        FaceUBaseSurface.FaceUFaceInfo[] faces;

        FacesInfo() {
            faces = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACES];

            faces[0] = new FaceUBaseSurface.FaceUFaceInfo();
            for(int i = 0; i < 95; ++i) {
                faces[0].mFacePoints[i] = new PointF();
            }
        }
    }

    private static final int MAX_FACES = 1;
    private static final int FACE_SCALE = 4;
    /**
     * Number of past results kept, which lets readers match a timestamp a few frames behind the
     * detector.
     */
    private static final int FACE_ARRAY_SIZE = 3;

    // 人脸检测的时候，将图片缩放，并不影响人脸的检测
    // 比如原来大小是640*480 做人脸检测的时候，输入的大小是160*120

    @Override
    public int getRIFaceScale() {
        return FACE_SCALE;
    }

    protected int mDetectWidth;
    protected int mDetectHeight;
    /**
     * Sized as one NV21 frame, w*h*3/2 bytes, and replaced only when the scaled size changes.
     */
    private byte[] mDetectBuffer;
    private SLEntryLibYuv2 mLibYuv2;

    @Override
    public void onDetectingBufferAvailable(final NodeUtils.GetDetectingBufferInterface gbi) {
        synchronized (mLock) {
            if(mFaceManager == null) {
                return;
            }
            // The task runs on the manager thread, so mDetectBuffer and the per-frame fields are
            // touched by a single thread.
            mFaceManager.AsyncQueueClearEvent(MSG_DETECT, ()-> {
                LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() in.");

                QhFaceInfo[] faces = null;

                if(gbi.getDetectingBuffer(buffer -> {
                    if (buffer == null) {
                        LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
                        return -1;
                    }

                    mTimestamp = buffer.timestamp;
                    // Any camera id other than 1 is treated as 0, which updateFacesInfo and
                    // priComputePt read as the back camera.
                    mCameraId = (buffer.cameraId == 1) ? 1 : 0;
                    mImageRotation = BaseUtils.getRotationFromCameraToSenser(buffer);
                    mDisplayOrientation = BaseUtils.getCameraDisplayOrientation(buffer);

                    final int detectWidth;
                    final int detectHeight;
                    // For a sideways sensor the scaled size is transposed. For example, 640x480 at
                    // rotation 90 gives 120x160, so the buffer becomes 120*160*3/2 = 28800 bytes.
                    if (mImageRotation == 90
                            || mImageRotation == 270) {
                        detectWidth = buffer.imageHeight / FACE_SCALE;
                        detectHeight = buffer.imageWidth / FACE_SCALE;
                    } else {
                        detectWidth = buffer.imageWidth / FACE_SCALE;
                        detectHeight = buffer.imageHeight / FACE_SCALE;
                    }

                    if (detectWidth != mDetectWidth
                            || detectHeight != mDetectHeight) {
                        mDetectWidth = detectWidth;
                        mDetectHeight = detectHeight;
                        mDetectBuffer = new byte[mDetectWidth * mDetectHeight * 3 / 2];
                    }

                    // The display-space size follows mDisplayOrientation rather than
                    // mImageRotation, so it can differ from mDetectWidth and mDetectHeight;
                    // priComputePt mirrors against it, and it is stored on each face.
                    if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
                        mCameraDecW = buffer.imageHeight / FACE_SCALE;
                        mCameraDecH = buffer.imageWidth / FACE_SCALE;
                    } else {
                        mCameraDecW = buffer.imageWidth / FACE_SCALE;
                        mCameraDecH = buffer.imageHeight / FACE_SCALE;
                    }

                    return mLibYuv2.nv21ScaleAndRotate(buffer.bufferData, buffer.imageWidth, buffer.imageHeight,
                            mDetectBuffer, mDetectWidth, mDetectHeight,
                            mImageRotation);
                }) < 0) {
                    LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() return.");
                    return;
                }

                LogDebug.i(TAG, "onBufferAvailable.QhFaceApi.faceDetectYUV() in.");
                // The frame has already been rotated into mDetectBuffer, so detection is asked for
                // with no rotation.
                faces = QhFaceApi.faceDetectYUV(mDetectBuffer, mDetectWidth, mDetectHeight, 0/*CAMERA_ROTATION_0*/);
                LogDebug.i(TAG, "onBufferAvailable.QhFaceApi.faceDetectYUV() out, faces = " + (faces == null ? "null" : String.valueOf(faces.hashCode())));

                // This is called even when faces is null, so every frame that is processed adds a
                // history entry marked as not detected.
                updateFacesInfo(faces);

                LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() out.");
            });
        }
    }

    protected int mCameraDecW, mCameraDecH;

    /**
     * Reuses the oldest FacesInfo once the list is full, so the arrays returned by getFaces change
     * under the lock; readers get copies through copyFaceInfos or getFace.
     */
    protected void updateFacesInfo(final QhFaceInfo[] faces) {
        synchronized (mFaceInfoLock) {
            FacesInfo info;
            if(mFacesInfos.size() < FACE_ARRAY_SIZE) {
                info = new FacesInfo();
            } else {
                info = mFacesInfos.remove(0);
            }

            info.timestamp = mTimestamp;

            for(int i = 0; i < info.faces.length; i++) {
                info.faces[i].mFaceDetWidth = mCameraDecW;
                info.faces[i].mFaceDetHeight = mCameraDecH;

                info.faces[i].mFrontCamera = (mCameraId == 1);

                if(faces != null && i < faces.length){
                    info.faces[i].mDetected = true;

                    QhFaceInfo faceInfo = faces[i];

                    PointF[]  facePoint = faceInfo.getPointsArray();

                    PointF ptTemp = new PointF();
                    for (int j = 0; j < facePoint.length; j++) {
                        // One PointF is reused for every landmark, and its coordinates are copied
                        // into the stored point right away.
                        priComputePt(facePoint[j], ptTemp);
                        info.faces[i].mFacePoints[j].x = ptTemp.x;
                        info.faces[i].mFacePoints[j].y = ptTemp.y;
                    }
                    info.faces[i].mOpenMouth = (faceInfo.isMouthOpen == 1);
                    info.faces[i].isHeadLR = (faceInfo.isHeadLR == 1);
                    info.faces[i].isHeadUD = (faceInfo.isHeadUD == 1);
                    info.faces[i].isEyebrowUp = (faceInfo.isEyebrowUp == 1);
                    info.faces[i].isEyeBlink = (faceInfo.isEyeBlink == 1);

                    info.faces[i].mAngleX = faceInfo.attrs_3D[0];
                    info.faces[i].mAngleY = faceInfo.attrs_3D[1];
                    info.faces[i].mAngleZ = faceInfo.attrs_3D[2];

                    // Shifts the roll angle by the image rotation: 0 subtracts pi/2, 90 adds pi,
                    // 180 adds pi/2, and 270 or any other value leaves it unchanged.
                    switch (mImageRotation) {
                        default: break;
                        case 0: info.faces[i].mAngleZ = (float)(info.faces[i].mAngleZ - Math.PI / 2); break;
                        case 90: info.faces[i].mAngleZ = (float)(info.faces[i].mAngleZ + Math.PI); break;
                        case 180: info.faces[i].mAngleZ = (float)(info.faces[i].mAngleZ + Math.PI / 2); break;
                    }

                    // Java's % keeps the sign of the dividend, so the result lies in (-2pi, 2pi).
                    // For example, on the back camera at rotation 90, a raw angle of 0.5 becomes
                    // 0.5+pi, and then pi-(0.5+pi) = -0.5.
                    if(mCameraId == 1) { //前置摄像头
                        info.faces[i].mAngleZ = (float)(info.faces[i].mAngleZ) % FIT_2PI;
                    } else {//后置摄像头
                        info.faces[i].mAngleZ = (FIT_PI - info.faces[i].mAngleZ) % FIT_2PI;
                    }
                } else {
                    info.faces[i].mDetected = false;
                    // With no face detected, the entry gets fixed placeholder landmarks and
                    // neutral attributes instead of keeping the previous frame's values.
                    getEmptyFace(info.faces[i]);
                }
            }

            mFacesInfos.add(info);
        }
    }


    /**
     * Writes seven placeholder points taken from a 160x90 reference frame, or 90x160 when the
     * display is portrait, scaled to the detection size. For example, mFaceDetWidth 320 gives
     * rateW 2, so point 39 gets x = 193.9609. Points it does not set keep their earlier values.
     */
    private void getEmptyFace(FaceUBaseSurface.FaceUFaceInfo faceInfo) {
        if(mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            final float rateW = faceInfo.mFaceDetWidth / 160f;
            final float rateH = faceInfo.mFaceDetHeight / 90f;

            faceInfo.mFacePoints[39].x = 96.98045f * rateW;  faceInfo.mFacePoints[39].y = 36.768097f * rateH;
            faceInfo.mFacePoints[45].x = 90.18387f * rateW;  faceInfo.mFacePoints[45].y = 36.525116f * rateH;
            faceInfo.mFacePoints[51].x = 80.76038f * rateW;  faceInfo.mFacePoints[51].y = 36.355556f * rateH;
            faceInfo.mFacePoints[57].x = 73.83659f * rateW; faceInfo.mFacePoints[57].y = 36.46944f * rateH;

            faceInfo.mFacePoints[66].x = 90.85895f * rateW;  faceInfo.mFacePoints[66].y = 44.215195f * rateH;
            faceInfo.mFacePoints[71].x = 80.53021f * rateW;  faceInfo.mFacePoints[71].y = 44.147713f * rateH;
            faceInfo.mFacePoints[78].x = 85.84371f * rateW;  faceInfo.mFacePoints[78].y = 50.88611f * rateH;
        } else {
            final float rateW = faceInfo.mFaceDetWidth / 90f;
            final float rateH = faceInfo.mFaceDetHeight / 160f;

            faceInfo.mFacePoints[39].x = 56.663044f * rateW; faceInfo.mFacePoints[39].y = 74.875465f * rateH;
            faceInfo.mFacePoints[45].x = 49.538357f * rateW; faceInfo.mFacePoints[45].y = 74.721320f * rateH;
            faceInfo.mFacePoints[51].x = 38.892017f * rateW; faceInfo.mFacePoints[51].y = 74.618750f * rateH;
            faceInfo.mFacePoints[57].x = 31.776020f * rateW; faceInfo.mFacePoints[57].y = 74.484604f * rateH;

            faceInfo.mFacePoints[66].x = 49.886257f * rateW; faceInfo.mFacePoints[66].y = 84.358120f * rateH;
            faceInfo.mFacePoints[71].x = 38.576107f * rateW; faceInfo.mFacePoints[71].y = 84.147510f * rateH;
            faceInfo.mFacePoints[78].x = 44.186420f * rateW; faceInfo.mFacePoints[78].y = 91.906390f * rateH;
        }

        // For the back camera every point, including those not set above, is mirrored across
        // mFaceDetWidth.
        if(!faceInfo.mFrontCamera) {
            for (PointF ptTemp : faceInfo.mFacePoints) {
                ptTemp.x = faceInfo.mFaceDetWidth - ptTemp.x;
            }
        }

        faceInfo.mOpenMouth = false;
        faceInfo.isHeadLR = false;
        faceInfo.isHeadUD = false;
        faceInfo.isEyebrowUp = false;
        faceInfo.isEyeBlink = false;

        faceInfo.mAngleX = 0;
        faceInfo.mAngleY = 0;
        faceInfo.mAngleZ = 0;
    }

    /**
     * Turns a detector point into display space. The relative angle ort is the display orientation
     * minus the image rotation, and front-camera frames are mirrored at the end. For example, on
     * the back camera with display 0 and rotation 90, ort is 270, so x = org.y and y =
     * mDetectWidth - org.x. Any ort that is not a multiple of 90 leaves ptTemp untouched.
     */
    private void priComputePt(PointF org, PointF ptTemp) {
        int orientation = mDisplayOrientation;
        if (mCameraId == 1) {
            // compensate the mirror
            orientation = (360 - orientation) % 360;
        }

        int ort = (orientation - mImageRotation + 360) % 360;
        switch (ort) {
            default:
                break;
            case 0:
                ptTemp.x = org.x;
                ptTemp.y = org.y;
                break;
            case 90:
                ptTemp.x = mDetectHeight - org.y;
                ptTemp.y = org.x;
                break;
            case 180:
                ptTemp.x = mDetectWidth - org.x;
                ptTemp.y = mDetectHeight - org.y;
                break;
            case 270:
                ptTemp.x = org.y;
                ptTemp.y = mDetectWidth - org.x;
                break;
        }
        if(mCameraId == 1) {
            ptTemp.x = mCameraDecW - ptTemp.x;
        }
    }

    @Override
    public void onDetectingBufferReset() {
        synchronized (mLock) {
            if(mFaceManager == null) {
                return;
            }
            // Pending detections are dropped first, so none can add an entry after the history is
            // cleared in the MSG_INIT task.
            mFaceManager.AsyncQueueClearEvent(MSG_DETECT, null);
            // The history is cleared on the manager thread in a MSG_INIT task, and mFaceInfoLock
            // still guards it against readers on other threads.
            mFaceManager.SyncQueueEvent(MSG_INIT, ()-> {
                LogDebug.i(TAG, "onBufferReset.SyncQueueEvent() in.");
                synchronized (mFaceInfoLock) {
                    mFacesInfos.clear();
                }
                LogDebug.i(TAG, "onBufferReset.SyncQueueEvent() out.");
            });
        }
    }

    @Override
    protected void unInit() {
        // Only this detector's state is reset; the shared QHFaceAPIManager and its native detector
        // are not released here.
        if(mFaceManager != null) {
            mFaceManager.AsyncQueueClearEvent(MSG_DETECT, null);

            mFaceManager.SyncQueueEvent(MSG_INIT, ()-> {
                LogDebug.i(TAG, "unInit.AsyncQueueEvent() in.");
                if(mLibYuv2 != null) {
                    mLibYuv2.release();
                    mLibYuv2 = null;
                }

                mDetectBuffer = null;
                // With the sizes set to zero, the next frame's size always looks new, so
                // mDetectBuffer is allocated again.
                mDetectHeight = 0;
                mDetectWidth = 0;

                synchronized (mFaceInfoLock) {
                    mFacesInfos.clear();
                }
                LogDebug.i(TAG, "unInit.AsyncQueueEvent() out.");
            });

            mFaceManager = null;
        }
        super.unInit();
    }

    /**
     * Copies at most min(src.length, dst.length) faces and creates any missing destination points.
     * Exactly 95 points are read from each source face, and each dst element must already exist.
     */
    private void copyFaceInfos(final FaceUBaseSurface.FaceUFaceInfo[] src,
                               final FaceUBaseSurface.FaceUFaceInfo[] dst) {

        for(int i = 0; i < src.length && i < dst.length; i++) {
            for(int j = 0; j < 95; j++){
                if(dst[i].mFacePoints[j] == null){
                    dst[i].mFacePoints[j] = new PointF();
                }
                dst[i].mFacePoints[j].x = src[i].mFacePoints[j].x;
                dst[i].mFacePoints[j].y = src[i].mFacePoints[j].y;
            }
            dst[i].mFaceDetWidth = src[i].mFaceDetWidth;
            dst[i].mFaceDetHeight = src[i].mFaceDetHeight;

            dst[i].mFrontCamera = src[i].mFrontCamera;

            dst[i].mDetected = src[i].mDetected;

            dst[i].mOpenMouth = src[i].mOpenMouth;

            dst[i].mAngleX = src[i].mAngleX;
            dst[i].mAngleY = src[i].mAngleY;
            dst[i].mAngleZ = src[i].mAngleZ;

            dst[i].isHeadLR = src[i].isHeadLR;
            dst[i].isHeadUD = src[i].isHeadUD;
            dst[i].isEyebrowUp = src[i].isEyebrowUp;
            dst[i].isEyeBlink = src[i].isEyeBlink;
        }
    }



    /**
     * The caller must hold mFaceInfoLock. The method finds the first entry whose timestamp is at
     * least the requested one. With stored timestamps 10, 20 and 30, a request for 20 gives the
     * entry for 20, and 25 gives 30, or null when bAccurate is set. A request for 40 gives the
     * latest entry, or null when bAccurate is set. A negative timestamp always gives the latest
     * entry.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] getFaces(long timestamp, boolean bAccurate) {
        if(mFacesInfos.isEmpty()) {
            return null;
        }
        if(timestamp >= 0) {
            int i = 0;
            while (i < mFacesInfos.size()) {
                if (timestamp > mFacesInfos.get(i).timestamp) {
                    i++;
                } else if (timestamp == mFacesInfos.get(i).timestamp) {
                    break;
                } else {//timestamp < mFacesInfos.get(i).timestamp
                    LogDebug.i(TAG, "Points onGetFaceInfo() " + timestamp + " != " + mFacesInfos.get(i).timestamp);
                    break;
                }
            }
            if (i >= mFacesInfos.size()) {//没更新
                if (bAccurate) {
                    return null;
                } //否则使用最新的
                i = mFacesInfos.size() - 1;
            } else if (bAccurate && mFacesInfos.get(i).timestamp != timestamp) {
                return null;
            }

            return mFacesInfos.get(i).faces;
        }
        //否则使用最新的
        return mFacesInfos.get(mFacesInfos.size() - 1).faces;
    }

    @Override
    public boolean getFace(long timestamp, int faceIndex, PointF[] pt) {
        synchronized (mFaceInfoLock) {
            // pt may hold up to 95 points, and each element must already exist because only its x
            // and y are written.
            if(faceIndex < 0 || pt == null || pt.length > 95) {
                LogDebug.e(TAG, "getFace() error! (faceIndex < 0 || pt == null || pt.length > facesInfo[faceIndex].mFacePoints.length)");
                return false;
            }
            // The lookup is never exact here, so a frame with no stored result gets a neighbouring
            // entry instead.
            final FaceUBaseSurface.FaceUFaceInfo[] faceInfos = getFaces(timestamp, false);
            if(faceInfos == null || faceIndex >= faceInfos.length) {
                LogDebug.i(TAG, "getFace() false, (faces == null || faceIndex >= facesInfo.length)");
                return false;
            }
            FaceUBaseSurface.FaceUFaceInfo faceInfo = faceInfos[faceIndex];
            if(faceInfo.mDetected) {
                for(int j = 0; j < pt.length; j++) {
                    pt[j].x = faceInfo.mFacePoints[j].x;
                    pt[j].y = faceInfo.mFacePoints[j].y;
                }
                return true;
            }
            LogDebug.i(TAG, "getFace() false, (!faceInfo.mDetected)");
        }
        return false;
    }

    @Override
    public int getRIFacesInfo(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] facesInfo) {
        return getRIFacesInfo(timestamp, facesInfo, false);
    }

    @Override
    public int getRIFacesInfo(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] facesInfo, boolean bAccurate) {
        synchronized (mFaceInfoLock) {
            // Returns 0 and fills facesInfo when an entry is found; it returns -1 when the history
            // is empty or an exact match was asked for and not found.
            final FaceUBaseSurface.FaceUFaceInfo[] faceInfos = getFaces(timestamp, bAccurate);
            if(faceInfos != null) {
                copyFaceInfos(faceInfos, facesInfo);
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void closeRIFaceDetection(int id) {
        close(id);
    }

    @Override
    public int openRIFaceDetection(final String filepath, final int id) {
        // The lambda returns 1 if this detector is already open, -1 if the shared manager could
        // not be created, and 0 otherwise. mLibYuv2 is created on the manager thread by a task
        // posted with AsyncQueueEvent.
        return open(id, ()-> {
            if(mFaceManager != null) {
                LogDebug.i(TAG, "openRIFaceDetection() warning! has opened.");
                return 1;
            }

            mFaceManager = QHFaceAPIManager.getInstance(filepath, false);
            if(mFaceManager == null) {
                LogDebug.e(TAG, "openRIFaceDetection() error! (mFaceManager == null)");
                return -1;
            }

            mFaceManager.AsyncQueueEvent(MSG_INIT, ()-> {
                mLibYuv2 = new SLEntryLibYuv2();
            });

            return 0;
        });
    }

    /**
     * Float forms of pi and 2pi, used to wrap the roll angle in updateFacesInfo.
     */
    private static final float FIT_PI = (float) Math.PI;
    private static final float FIT_2PI = FIT_PI * 2;
}
