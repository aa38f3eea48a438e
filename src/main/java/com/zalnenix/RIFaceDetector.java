/*
 * Tracks faces in camera preview frames. Each buffer is shrunk to a quarter of its size and
 * rotated by the sensor rotation, run through the QhFaceApi detector on a shared worker thread,
 * mapped into display-oriented coordinates and stored in a timestamped queue of at most three
 * entries. Readers fetch the entry nearest a frame timestamp with getFacePoints or getFaceInfo2.
 * managerLock guards the manager reference and facesLock guards the queue. initDetector must come
 * before frames are accepted, and release3 drops pending work and queues cleanup while leaving the
 * shared manager alive.
 */
package com.zalnenix;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.Utils.BaseUtils;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.lorriro.libyuv2.SLEntryLibYuv2;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class RIFaceDetector implements MPUtils.OnBufferAvailableListener {
    /**
     * Process-wide singleton that owns the native detector and the thread on which every scaling,
     * detection and cleanup job of this class runs.
     */
    private static class QHFaceAPIManager extends BaseThreadEx {
        private static QHFaceAPIManager instance = null;
        private boolean initialized = false;

        // 获取单例
        protected static synchronized QHFaceAPIManager getInstance(final String libPath, final boolean debugMode) {
            if (instance == null) {
                QHFaceAPIManager manager = new QHFaceAPIManager();
                if (manager.init(libPath, debugMode) == 0)
                    instance = manager;
            }

            return instance;
        }

        /**
         * Uses super.start() because this class's own start() returns -1. The flag is read right
         * after SyncQueueEvent, so this relies on that call returning only once the job has run;
         * on failure the thread is stopped through uninit and -1 is returned.
         */
        private int init(final String libPath, final boolean debugMode) {
            super.start();

            SyncQueueEvent(1, new Runnable() {
                public void run() {
                    QhFaceApi.setLogable(debugMode);
                    final String TAG = "mediapipe.RIFaceDetector.QHFaceAPIManager";
                    LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() in.");
                    initialized = QhFaceApi.qhFaceDetectInit(libPath, 1) >= 0;
                    LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() out.");
                }
            });
            if (initialized == false) {
                LogDebug.i("mediapipe.RIFaceDetector.QHFaceAPIManager", "init() error!");
                uninit();
                return -1;
            }
            return 0;
        }

        /**
         * Destroys the native detector only if it was initialized, then stops the worker thread.
         */
        private void uninit() {
            SyncQueueEvent(1, new Runnable() {
                public void run() {
                    if (initialized == true) {
                        final String TAG = "mediapipe.RIFaceDetector.QHFaceAPIManager";
                        LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() in.");
                        QhFaceApi.qhFaceDetectDestroy();
                        LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() out.");

                        initialized = false;
                    }
                }
            });
            super.release();
        }

        // The shared instance is never released from outside; only uninit() stops its thread
        @Override
        public void release() {
        }

        /**
         * Always refuses with -1, so the thread can be started only through init.
         */
        @Override
        public int start() {
            return -1;
        }
    }

    /**
     * One slot per detectable face, each with its points allocated up front so later copies and
     * fills can write x and y directly.
     */
    private static class FacesInfo {
        private long timestamp;
        private FaceUBaseSurface.FaceUFaceInfo faces[];

        FacesInfo() {
            // 注意: 现在支持检测的人脸数为 1, 所以构造时, faces 数组的长度为 1.
            faces = new FaceUBaseSurface.FaceUFaceInfo[1];
            faces[0] = new FaceUBaseSurface.FaceUFaceInfo();

            for (int i = 0; i < 95; ++i) {
                faces[0].mFacePoints[i] = new PointF();
            }
        }
    }

    /**
     * Ordered oldest first; storeFaces caps it at three entries, recycling the oldest.
     */
    private ArrayList<FacesInfo> facesQueue = new ArrayList<>();
    private QHFaceAPIManager faceApiManager;
    private final Object managerLock = new Object();
    private final Object facesLock = new Object();

    /**
     * NV21 output of the scaler, width times height times 3/2 bytes, reallocated only when the
     * scaled size changes.
     */
    private byte[] scaledYuv;
    private int scaledWidth;
    private int scaledHeight;
    private long timestamp;
    private int cameraId;
    private int sensorRotation;
    private int displayOrientation;
    /**
     * Size of the frame in display orientation at quarter scale; stored as mFaceDetWidth and
     * mFaceDetHeight and used to mirror front-camera points.
     */
    private int rotatedWidth;
    private int rotatedHeight;
    private SLEntryLibYuv2 yuvScaler;

    // 取 faces 从 src 复制到 dst，
    private void copyFaces(FaceUBaseSurface.FaceUFaceInfo src[], FaceUBaseSurface.FaceUFaceInfo dst[]) {
        for (int index = 0; index < src.length && index < dst.length; ++index) {
            for (int i = 0; i < 95; ++i) {
                if (dst[index].mFacePoints[i] == null)
                    dst[index].mFacePoints[i] = new PointF();

                dst[index].mFacePoints[i].x = src[index].mFacePoints[i].x;
                dst[index].mFacePoints[i].y = src[index].mFacePoints[i].y;
            }
            dst[index].mFaceDetWidth = src[index].mFaceDetWidth;
            dst[index].mFaceDetHeight = src[index].mFaceDetHeight;
            dst[index].mFrontCamera = src[index].mFrontCamera;
            dst[index].mDetected = src[index].mDetected;
            dst[index].mOpenMouth = src[index].mOpenMouth;
            dst[index].mAngleX = src[index].mAngleX;
            dst[index].mAngleY = src[index].mAngleY;
            dst[index].mAngleZ = src[index].mAngleZ;

            dst[index].isHeadLR = src[index].isHeadLR;
            dst[index].isHeadUD = src[index].isHeadUD;
            dst[index].isEyebrowUp = src[index].isEyebrowUp;
            dst[index].isEyeBlink = src[index].isEyeBlink;
        }
    }

    // fill default points at (x, y)
    private void fillDefaultPoints(FaceUBaseSurface.FaceUFaceInfo info) {
        if (displayOrientation != 0 && displayOrientation != 180) {
            float scaleW = info.mFaceDetWidth / 90.0f;
            float scaleH = info.mFaceDetHeight / 160.0f;

            info.mFacePoints[39].x = 56.663044f * scaleW;
            info.mFacePoints[39].y = 74.875465f * scaleH;
            info.mFacePoints[45].x = 49.538357f * scaleW;
            info.mFacePoints[45].y = 74.72132f * scaleH;
            info.mFacePoints[51].x = 38.892017f * scaleW;
            info.mFacePoints[51].y = 74.61875f * scaleH;
            info.mFacePoints[57].x = 31.77602f * scaleW;
            info.mFacePoints[57].y = 74.484604f * scaleH;

            info.mFacePoints[66].x = 49.886257f * scaleW;
            info.mFacePoints[66].y = 84.35812f * scaleH;
            info.mFacePoints[71].x = 38.576107f * scaleW;
            info.mFacePoints[71].y = 84.14751f * scaleH;

            info.mFacePoints[78].x = 44.18642f * scaleW;
            info.mFacePoints[78].y = 91.90639f * scaleH;
        } else {
            float scaleW = info.mFaceDetWidth / 160.0f;
            float scaleH = info.mFaceDetHeight / 90.0f;

            info.mFacePoints[39].x = 96.98045f * scaleW;
            info.mFacePoints[39].y = 36.768097f * scaleH;
            info.mFacePoints[45].x = 90.18387f * scaleW;
            info.mFacePoints[45].y = 36.525116f * scaleH;
            info.mFacePoints[51].x = 80.76038f * scaleW;
            info.mFacePoints[51].y = 36.355556f * scaleH;
            info.mFacePoints[57].x = 73.83659f * scaleW;
            info.mFacePoints[57].y = 36.46944f * scaleH;

            info.mFacePoints[66].x = 90.85895f * scaleW;
            info.mFacePoints[66].y = 44.215195f * scaleH;
            info.mFacePoints[71].x = 80.53021f * scaleW;
            info.mFacePoints[71].y = 44.147713f * scaleH;

            info.mFacePoints[78].x = 85.84371f * scaleW;
            info.mFacePoints[78].y = 50.88611f * scaleH;
        }

        if (!info.mFrontCamera)
            for (int i = 0; i < info.mFacePoints.length; ++i)
                info.mFacePoints[i].x = info.mFaceDetWidth - info.mFacePoints[i].x;

        info.mOpenMouth = false;
        info.isHeadLR = false;
        info.isHeadUD = false;
        info.isEyebrowUp = false;
        info.isEyeBlink = false;
        info.mAngleX = 0;
        info.mAngleY = 0;
        info.mAngleZ = 0;
    }

    /**
     * The caller must hold facesLock. With ts >= 0 it picks the first entry whose timestamp is at
     * least ts. Example: queued 100, 133 and 166 with ts 120 gives 133, or null if matchts is set
     * because there is no exact match. With ts 200 it gives 166, or null with matchts. With a
     * negative ts it gives the newest entry. An empty queue gives null, and the stored array
     * itself is returned.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] findFaces(long ts, boolean matchts) {
        FaceUBaseSurface.FaceUFaceInfo faces[] = null;

        if (facesQueue.isEmpty() == false) {
            if (ts >= 0) {
                int i = 0;
                for (; i < facesQueue.size(); ++i)
                    if (ts <= facesQueue.get(i).timestamp)
                        break;
                if (i >= facesQueue.size()) {
                    if (matchts)
                        return null;
                    i = facesQueue.size() - 1;
                } else if (matchts && facesQueue.get(i).timestamp != ts) {
                    return null;
                }

                faces = facesQueue.get(i).faces;
            } else {
                faces = facesQueue.get(facesQueue.size() - 1).faces;
            }
        }

        return faces;
    }

    private void initYuvScaler() {
        yuvScaler = new SLEntryLibYuv2();
    }

    /**
     * Runs inside the getDetectingBuffer callback and records the frame's metadata in fields that
     * storeFaces and mapPointToFrame read later. Example: a 1280×720 frame with sensorRotation 90
     * is scaled to 180×320 (86400 bytes). With displayOrientation 0 the rotated size is 320×180.
     * Returns the scaler's result, or -1 for a null buffer.
     */
    private int scaleImageBuffer(BaseUtils.ImageBuffer imageBuffer) {
        if (imageBuffer == null) {
            LogDebug.e("mediapipe.RIFaceDetector", "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
            return -1;
        }

        timestamp = imageBuffer.timestamp;
        cameraId = imageBuffer.cameraId;
        sensorRotation = BaseUtils.getRotationFromCameraToSenser(imageBuffer);
        displayOrientation = BaseUtils.getCameraDisplayOrientation(imageBuffer);

        int scaleW = 0;
        int scaleH = 0;
        if (sensorRotation == 90 || sensorRotation == 270) {
            scaleW = imageBuffer.imageHeight / 4;
            scaleH = imageBuffer.imageWidth / 4;
        } else {
            scaleW = imageBuffer.imageWidth / 4;
            scaleH = imageBuffer.imageHeight / 4;
        }
        if (scaleW != scaledWidth || scaleH != scaledHeight) {
            scaledWidth = scaleW;
            scaledHeight = scaleH;
            scaledYuv = new byte[scaledWidth * scaledHeight * 3 / 2];
        }
        if (displayOrientation == 90 || displayOrientation == 270) {
            rotatedWidth = imageBuffer.imageHeight / 4;
            rotatedHeight = imageBuffer.imageWidth / 4;
        } else {
            rotatedWidth = imageBuffer.imageWidth / 4;
            rotatedHeight = imageBuffer.imageHeight / 4;
        }
        return yuvScaler.nv21ScaleAndRotate(
                imageBuffer.bufferData,
                imageBuffer.imageWidth, imageBuffer.imageHeight,
                scaledYuv, scaledWidth, scaledHeight, sensorRotation);
    }

    /**
     * Runs on the manager thread. A negative result from getDetectingBuffer skips detection for
     * this frame. A null detector result is still stored, so the queue holds an undetected entry
     * with default points for that timestamp.
     */
    private void detectFromBuffer(MPUtils.DetectingBufferInterface buffer) {
        LogDebug.i("mediapipe.RIFaceDetector", "(onBufferAvailable.AsyncQueueClearEvent() in.");
        if (buffer.getDetectingBuffer(imageBuffer -> scaleImageBuffer(imageBuffer)) < 0) {
            LogDebug.i("mediapipe.RIFaceDetector", "(onBufferAvailable.AsyncQueueClearEvent() return.");
            return;
        }

        LogDebug.i("mediapipe.RIFaceDetector", "onBufferAvailable.QhFaceApi.faceDetectYUV() in.");
        QhFaceInfo[] faces = QhFaceApi.faceDetectYUV(scaledYuv, scaledWidth, scaledHeight, 0);
        LogDebug.i("mediapipe.RIFaceDetector", "onBufferAvailable.QhFaceApi.faceDetectYUV() out, faces = " + (faces == null ? "null" : faces.hashCode()));

        storeFaces(faces);
        LogDebug.i("mediapipe.RIFaceDetector", "(onBufferAvailable.AsyncQueueClearEvent() out.");
    }

    /**
     * Queued by release3 on the manager thread, so it runs on the same thread as detection jobs.
     */
    private void releaseResources() {
        LogDebug.i("mediapipe.RIFaceDetector", "release.AsyncQueueEvent() in.");

        if (yuvScaler != null) {
            yuvScaler.release();
            yuvScaler = null;
        }
        scaledYuv = null;
        scaledHeight = 0;
        scaledWidth = 0;

        synchronized (facesLock) {
            facesQueue.clear();
        }
        LogDebug.i("mediapipe.RIFaceDetector", "release.AsyncQueueEvent() out.");
    }

    /**
     * The net angle is the display orientation, negated for cameraId 1, minus the sensor rotation,
     * brought into 0 to 359. Example: front camera, display 90, sensor 270 gives 270 − 270 = 0, so
     * the point is copied unchanged. Back camera, display 90, sensor 0 gives 90, so x =
     * scaledHeight − y and y = x. Front-camera points are then mirrored across rotatedWidth.
     */
    private void mapPointToFrame(PointF src, PointF dst) {
        int angle = displayOrientation;
        if (cameraId == 1) {
            angle = 360 - angle;
            angle %= 360;
        }
        angle -= sensorRotation;
        angle += 360;
        angle %= 360;

        switch (angle) {
        case 0:
            dst.x = src.x;
            dst.y = src.y;
            break;
        case 90:
            dst.x = scaledHeight - src.y;
            dst.y = src.x;
            break;
        case 180:
            dst.x = scaledWidth - src.x;
            dst.y = scaledHeight - src.y;
            break;
        case 270:
            dst.x = src.y;
            dst.y = scaledWidth - src.x;
            break;
        }
        if (cameraId == 1) {
            dst.x = rotatedWidth - dst.x;
        }
    }

    /**
     * Once three entries exist, the oldest is removed and reused, so the queue never grows past
     * three and stops allocating. Each slot gets the current frame's timestamp, size and camera
     * flag. Slots without a detected face get default points and mDetected false.
     */
    private void storeFaces(QhFaceInfo[] faces) {
        synchronized (facesLock) {
            FacesInfo facesInfo;
            if (facesQueue.size() < 3)
                facesInfo = new FacesInfo();
            else
                facesInfo = facesQueue.remove(0);

            facesInfo.timestamp = timestamp;
            for (int index = 0; index < facesInfo.faces.length; ++index) {
                FaceUBaseSurface.FaceUFaceInfo info = facesInfo.faces[index];
                info.mFaceDetWidth = rotatedWidth;
                info.mFaceDetHeight = rotatedHeight;
                info.mFrontCamera = cameraId == 1;

                if (faces == null || index >= faces.length) {
                    info.mDetected = false;
                    fillDefaultPoints(info);
                } else {
                    info.mDetected = true;
                    QhFaceInfo face = faces[index];
                    PointF[] pt = face.getPointsArray();
                    PointF lendordmarks = new PointF();
                    // One mFacePoints entry is written per returned point, so the detector's point
                    // count must not exceed the length of mFacePoints.
                    for (int i = 0; i < pt.length; i++) {
                        mapPointToFrame(pt[i], lendordmarks);
                        info.mFacePoints[i].x = lendordmarks.x;
                        info.mFacePoints[i].y = lendordmarks.y;
                    }
                    info.mOpenMouth = face.isMouthOpen == 1;
                    info.isHeadLR = face.isHeadLR == 1;
                    info.isHeadUD = face.isHeadUD == 1;
                    info.isEyebrowUp = face.isEyebrowUp == 1;
                    info.isEyeBlink = face.isEyeBlink == 1;
                    info.mAngleX = face.attrs_3D[0];
                    info.mAngleY = face.attrs_3D[1];
                    info.mAngleZ = face.attrs_3D[2];
                    // The Z angle is shifted by the sensor rotation: −π/2 for 0, +π for 90, +π/2
                    // for 180, unchanged for 270. Java's % keeps the dividend's sign, so the
                    // result lies between −2π and 2π. Example: sensor 90 with Z 0.5 gives 3.64; a
                    // back camera then yields π − 3.64 ≈ −0.5.
                    switch (sensorRotation) {
                    case 0:
                        info.mAngleZ = (float)(info.mAngleZ - Math.PI / 2); break;
                    case 90:
                        info.mAngleZ = (float)(info.mAngleZ + Math.PI); break;
                    case 180:
                        info.mAngleZ = (float)(info.mAngleZ + Math.PI / 2); break;
                    }
                   if (cameraId  == 1) {
                       info.mAngleZ %= (float)(Math.PI * 2);
                   } else {
                       info.mAngleZ = ((float)Math.PI - info.mAngleZ) % (float)(Math.PI * 2);
                   }
                }
            }
            facesQueue.add(facesInfo);
        }
    }

    /**
     * Uses the nearest entry without requiring an exact timestamp. Each pt element must be
     * non-null, and at most 95 are accepted. Points are copied only when the face was really
     * detected, so the default points written for misses never reach the caller here, unlike
     * getFaceInfo2.
     */
    public boolean getFacePoints(long timestamp, int faceIndex, PointF[] pt) {
        synchronized (facesLock) {
            if (faceIndex < 0 || pt == null || pt.length > 95) {
                LogDebug.e("mediapipe.RIFaceDetector", "getFace() error! (faceIndex < 0 || pt == null || pt.length > facesInfo[faceIndex].mFacePoints.length)");
                return false;
            }

            FaceUBaseSurface.FaceUFaceInfo faces[] = findFaces(timestamp, false);
            if (faces == null || faceIndex >= faces.length) {
                LogDebug.i("mediapipe.RIFaceDetector", "getFace() false, (faces == null || faceIndex >= facesInfo.length)");
                return false;
            }

            FaceUBaseSurface.FaceUFaceInfo faceInfo = faces[faceIndex];
            if (faceInfo.mDetected) {
                for (int i = 0; i < pt.length; ++i) {
                    pt[i].x = faceInfo.mFacePoints[i].x;
                    pt[i].y = faceInfo.mFacePoints[i].y;
                }
                return true;
            }

            LogDebug.i("mediapipe.RIFaceDetector", "getFace() false, (!faceInfo.mDetected)");
            return false;
        }
    }

    public int getMaxFaceCount() {
        return 4;
    }

    /**
     * Returns 0 after copying into info, or -1 when findFaces finds nothing; with matchts set,
     * only an entry with exactly this timestamp counts.
     */
    public int getFaceInfo2(long timestamp, FaceUBaseSurface.FaceUFaceInfo info[], boolean matchts) {
        synchronized (facesLock) {
            FaceUBaseSurface.FaceUFaceInfo faces[] = findFaces(timestamp, matchts);
            if (faces != null) {
                copyFaces(faces, info);
                return 0;
            }
            LogDebug.i("mediapipe.RIFaceDetector", "getFaceInfo(), (faces == null)");
            return -1;
        }
    }

    /**
     * Returns 0 on first success, 1 if already initialized, and -1 if the shared manager could not
     * be created. The scaler is created by a job queued on the manager thread, not on the caller's
     * thread.
     */
    public int initDetector(final String libPath, final boolean debugMode) {
        synchronized (managerLock) {
            if (faceApiManager == null) {
                faceApiManager = QHFaceAPIManager.getInstance(libPath, debugMode);
                if (faceApiManager == null) {
                    LogDebug.e("mediapipe.RIFaceDetector", "init() error! (mFaceManager == null)");
                    return -1;
                }
                faceApiManager.AsyncQueueEvent(1, () -> initYuvScaler());
            } else {
                LogDebug.w("mediapipe.RIFaceDetector", "init() warning! has inited.");
                return 1;// 这里返回1，表示调用过初始化
            }
        }
        return 0;
    }

    // 每来一帧人脸跟踪就回调一次
    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface buffer) {
        synchronized (managerLock) {
            if (faceApiManager != null)
                faceApiManager.AsyncQueueClearEvent(0,
                        () -> detectFromBuffer(buffer));
        }
    }

    /**
     * Pending detection work is cleared, cleanup is queued, and the reference is dropped so later
     * frames are ignored and initDetector can run again. The singleton manager and its native
     * detector stay alive.
     */
    public void release3() {
        LogDebug.i("mediapipe.RIFaceDetector", "release() in.");
        synchronized (managerLock) {
            if (faceApiManager != null) {
                faceApiManager.AsyncQueueClearEvent(0, null);
                faceApiManager.AsyncQueueEvent(1, () -> releaseResources());
                faceApiManager = null;
            }
        }
        LogDebug.i("mediapipe.RIFaceDetector", "release() out.");
    }
}
