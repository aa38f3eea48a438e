/*
 * A static Java front end over a native face library that is loaded when the class is first
 * initialized. It covers face detection on a Bitmap or on raw frame buffers, feature vectors and
 * their comparison, authorization, and drawing masks onto a bitmap. The overloads in Java fill in
 * defaults such as pixel format, minimum window size, fast model and flags, then call the native
 * methods. Every private native method, which are detection init and destroy, mask list setup,
 * mask drawing and mask destroy, is reached only through a public qh-prefixed wrapper.
 */
package com.qihoo.faceapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.faceapi.util.QhUtils;

public class QhFaceApi {
    /**
     * Resize presets are the indices 0 to 4, not the pixel sizes their names contain.
     */
    public static final int RESIZE_160 = 0;
    public static final int RESIZE_320 = 1;
    public static final int RESIZE_480 = 2;
    public static final int RESIZE_640 = 3;
    public static final int RESIZE_1280 = 4;

    /**
     * Orientation codes go from 0 to 3 in the order up, right, down, left.
     */
    public static final int FACE_UP = 0;
    public static final int FACE_RIGHT = 1;
    public static final int FACE_DOWN = 2;
    public static final int FACE_LEFT = 3;

    /**
     * Pixel-format codes are distinct powers of two (1, 2, 4, 8), and the four-argument
     * faceDetectYUV always sends NV21 (4).
     */
    public static final int FACE_PIXEL_FORMAT_YUV420P = 1;
    public static final int FACE_PIXEL_FORMAT_YUVI420 = 2;
    public static final int FACE_PIXEL_FORMAT_NV21    = 4;
    public static final int FACE_PIXEL_FORMAT_RGBA8888 = 8;
    public static boolean bUseAlignment = true;

    static {
        // This runs once, during class initialization, and every native method below depends on
        // it. If loading fails, an UnsatisfiedLinkError is thrown here and the class can't be
        // used.
        System.loadLibrary("qhfacesdk");
    }

    public static native void setLogable(boolean logable);

    // 参数
    // bitmap: 带人脸的原始位图数据.
    public static native QhFaceInfo[] faceDetectBitmap(Bitmap yuvImg, int minWinSize, int detect_flag);

    // 参数
    // yuvData: 带人脸的原始yuv
    // imgWidth,imgHeight: 带人脸的原始yuv的宽和高
    // imgDirection: 带人脸的原始yuv的方向
    public static native QhFaceInfo[] faceDetectData(byte[] yuvData, int imgWidth, int imgHeight, int imgDirection, int pixelFormat);
    /**
     * This takes the same arguments as faceDetectData plus minWinSize. The five-argument
     * faceDetectYUV fixes minWinSize at 4.
     */
    public static native QhFaceInfo[] faceDetectData2(byte[] yuvData, int imgWidth, int imgHeight, int imgDirection, int pixelFormat, int minWinSize);
    /**
     * Callers reach this only through the two qhFaceDetectInit overloads.
     */
    private static native int faceDetectInit(String dataPath, int threadNum, boolean fastModel);
    private static native void faceDetectDestroy();

    // 参数
    // inFaceBitmap: 带人脸的原始位图数据.
    public static native float[] faceRecogBitmap(Bitmap inFaceBitmap, int rotationAngle, int flag);
    public static native float[][] faceRecogBitmap2(Bitmap inFaceBitmap, int rotationAngle, int mode, int flag, float[][] faces);
    public static native boolean faceRecogVerify(float[] inVector1, float[] inVector2);
    public static native String getVersion();
    public static native void qhFaceAuthorize(Context context, IQhFaceAuthorizeCallback callback, String appId, String appKey, String sn, String faceWrapRequestFlags);

    // NV21 数据检测
    public static QhFaceInfo[] faceDetectYUV(byte[] yuvData, int imgWidth, int imgHeight, int imgDirection) {
        // The pixel format is pinned to NV21 and the call goes to faceDetectData, which takes no
        // minimum window size.
        return faceDetectData(yuvData, imgWidth, imgHeight, imgDirection, FACE_PIXEL_FORMAT_NV21);
    }

    public static QhFaceInfo[] faceDetectYUV(byte[] yuvData, int imgWidth, int imgHeight, int imgDirection, int pixelFormat) {
        // Unlike the four-argument form, this goes through faceDetectData2 with a minimum window
        // size of 4, and the caller chooses the format.
        return faceDetectData2(yuvData, imgWidth, imgHeight, imgDirection, pixelFormat, 4);
    }

    public static float[][] faceRecogYUV(byte[] yuvData, int imgWidth, int imgHeight, int imgDirection, int mode, float[][] faces, Context con) {
        // Recognition works on a Bitmap, so the frame is first converted to RGBA through QhUtils
        // using the given Context. The bytes must be NV21 here, whatever format was used for
        // detection.
        Bitmap bt = QhUtils.NV21ToRGBABitmap(yuvData, imgWidth, imgHeight, con);
        // imgDirection is passed on as the rotation angle, flag is fixed at 1, and the native
        // float[][] is returned unchanged.
        return faceRecogBitmap2(bt, imgDirection, mode, 1, faces);
    }

    /**
     * Callers reach this only through qhGetFaceMaskBitmap. That method supplies faces as
     * interleaved x,y floats and facesCnt as the number of points, not the number of floats.
     */
    private static native int getFaceMask(Bitmap bitmap, String strFaceMeshPath, String strFaceTextureDir, float[] faces, int facesCnt, int unitWidth, int maskType);

    private static native int setMaskList(int maxOldMask, int maxMeshVertexNum, int maxTextureResolution);

    private static native void faceMaskDestroy();

    //对应 faceDetectInit
    public static int qhFaceDetectInit(String dataPath, int threadNum) {
        // This overload defaults fastModel to true.
        return faceDetectInit(dataPath, threadNum, true);
    }

    public static int qhFaceDetectInit(String dataPath, int threadNum, boolean fastModel) {
        return faceDetectInit(dataPath, threadNum, fastModel);
    }
    //对应 setMaskList
    public static int qhFaceMaskInit(int maxOldMask, int maxMeshVertexNum, boolean bMaskListNeedShow) {
        // The boolean is sent to setMaskList's third argument as 1 for true and 0 for false.
        return setMaskList(maxOldMask,maxMeshVertexNum,bMaskListNeedShow?1:0);
    }
    //对应 faceDetectDestroy
    public static void qhFaceDetectDestroy() {
        faceDetectDestroy();
    }

    public static void qhFaceMaskDestroy() {
        faceMaskDestroy();
    }

    public static Bitmap qhGetFaceMaskBitmap(String strFaceMeshPath, String strFaceTextureDir, PointF[] faces, int maskWidth, int maskType,
                                              Bitmap bt) {
        // An empty point array returns null before any native work is done.
        if (faces.length <= 0) return null;
        if (null==bt) return null;
        // 偶数坐标个数
        float declace[] = new float[faces.length * 2];
        // Points are interleaved as x0,y0,x1,y1 and so on. i<<1|0 equals 2i and i<<1|1 equals
        // 2i+1, so point 1 fills slots 2 and 3, and the array is exactly twice the point count.
        for (int i = 0; i < faces.length; i++) {
            declace[i << 1 | 0] = faces[i].x;
            declace[i << 1 | 1] = faces[i].y;
        }
        // The int the native call returns is ignored, so the caller can't tell from the result
        // whether drawing succeeded.
        getFaceMask(bt, strFaceMeshPath, strFaceTextureDir, declace, faces.length, maskWidth, maskType);
        // The method returns the caller's own bitmap object, so the result and bt are the same
        // reference.
        return bt;
    }
}
