/*
 * Holds one detected face's data: bounding rect, landmarks stored as interleaved x,y floats,
 * attribute values, action flags and 3D pose, all filled from a QhFaceInfo result. setFaceInfo
 * copies the source values unchanged. normQHFaceInfo also replaces mDetectSize with the given
 * size, divides coordinates by it, converts the pose angles with Math.toDegrees and shifts roll by
 * a rotate code. voluaFaceInfo copies one QhFaceInfo into another and never touches this instance.
 * getPointsArray and setPointsArray convert between the flat points buffer and PointF arrays, and
 * the normalize overloads divide pixel coordinates by a width and height.
 */
package com.welsatix.face;

import android.graphics.PointF;
import android.graphics.Rect;

import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTSizeF;
import com.qihoo.faceapi.util.QhFaceInfo;

public class MTFaceInfo {

    private static final String TAG = "MTFaceInfo";
    public static final int QH_FACE_POINTS_MAX = 95;
    public static final int EMOJ_WEIGHTS_NUM = 6;
    // 3D人面信息参数
    public static final int MESH_3D_SIZE = 7281;
    public static final int ATTRS_3D_SIZE = 9;

    public String name;
    public float score;
    public boolean hasFace = false;
    public Rect faceRect = new Rect();
    /**
     * Point i keeps x at index 2i and y at 2i+1, so the 200 slots hold at most 100 points; the
     * copy loops write pointsNum*2 entries and throw ArrayIndexOutOfBoundsException for a source
     * with more than 100 points.
     */
    public float[] points = new float[200];
    public int id = 0;
    public int pointsNum = 0;
    public float probMale;
    public float probFemale;
    public int gender;
    public int age;
    public int glass;
    public int smile;
    public int look;
    /**
     * Six slots, while the copy loops run to the source array's length, so a source attrs_3D
     * longer than six throws.
     */
    public float[] attrs_3D = new float[EMOJ_WEIGHTS_NUM];
    /**
     * Each of these flags stays -1 until setFaceInfo or normQHFaceInfo copies a detector value in.
     */
    public int isHeadLR = -1; // 是否左右摇头
    public int isHeadUD = -1; // 是否上下点头
    public int isMouthOpen = -1; // 是否嘴巴张开
    public int isEyebrowUp = -1; // 是否皱眉
    public int isEyeBlink = -1; // 是否眨眼

    //  3D 人脸数据
    public float pitch = 0f;
    public float yaw = 0f;
    public float roll = 0f;
    public float centerX = 0f;
    public float centerY = 0f;
    public float scale = 0f;
    /**
     * Both setters reset all three entries to zero instead of reading them from the source.
     */
    public float[] centerOffset = new float[3]; //[X-offset, Y-offset, Z-offset]

    // 是否镜像
    public boolean mirror = false;

    /**
     * Used as the default divisor size until setDetectSize or normQHFaceInfo replaces the
     * reference.
     */
    public MTSize mDetectSize = new MTSize(180, 320);


    private int mImageRotate = -1;

    /**
     * Returns -17 for a null source without changing anything; otherwise copies every field with
     * no scaling, stores mirror and returns 0.
     */
    public int setFaceInfo(QhFaceInfo facInfo, boolean mirror) {
        if (null == facInfo) {
            return -17;
        }
        this.faceRect.set(facInfo.faceRect);
        // Copies pointsNum pairs, e.g. pointsNum 95 fills indices 0 to 189; slots past that keep
        // values from earlier faces.
        for (int i = 0; i < facInfo.pointsNum * 2; ++i) {
            this.points[i] = facInfo.points[i];
        }
        this.pointsNum = facInfo.pointsNum;
        this.probMale = facInfo.probMale;
        this.probFemale = facInfo.probFemale;
        this.id = facInfo.id;
        this.gender = facInfo.gender;
        this.age = facInfo.age;
        this.glass = facInfo.glass;
        this.smile = facInfo.smile;
        this.look = facInfo.look;

        for (int i = 0; i < facInfo.attrs_3D.length; i++) {
            this.attrs_3D[i] = facInfo.attrs_3D[i];
        }
        this.isHeadLR = facInfo.isHeadLR;
        this.isHeadUD = facInfo.isHeadUD;
        this.isMouthOpen = facInfo.isMouthOpen;
        this.isEyebrowUp = facInfo.isEyebrowUp;
        this.isEyeBlink = facInfo.isEyeBlink;
        this.isMouthOpen = facInfo.isMouthOpen;

        // 3D人脸角度
        this.pitch = facInfo.QH3DPitch;
        this.yaw = facInfo.QH3DYaw;
        this.roll = facInfo.QH3DRoll;
        this.centerX = facInfo.QH3DCenterX;
        this.centerY = facInfo.QH3DCenterY;
        this.scale = facInfo.QH3DScale;
        // QhFaceInfo supplies no offset, so the values from the previous face are cleared.
        for (int i = 0; i < centerOffset.length; i++) {
            this.centerOffset[i] = 0f;
        }

        this.mirror = mirror;
        return 0;
    }

    /**
     * Builds a fresh PointF per point from the pair at 2i and 2i+1, e.g. with pointsNum 2 it reads
     * indices 0,1 and 2,3; changing the returned points leaves the buffer as it was.
     */
    public PointF[] getPointsArray() {
        PointF[] points = new PointF[pointsNum];
        for (int i = 0; i < pointsNum; i++) {
            PointF point = new PointF();
            points[i] = point;
            point.x = this.points[i + i];
            point.y = this.points[i + i + 1];
        }
        return points;
    }

    /**
     * Writes srcPoints.length pairs but leaves pointsNum as it is, so getPointsArray still returns
     * the old count; a null or empty array changes nothing.
     */
    public void setPointsArray(PointF[] srcPoints) {
        if (srcPoints != null && srcPoints.length > 0) {
            for (int i = 0; i < srcPoints.length; i++) {
                this.points[i + i] = srcPoints[i].x;
                this.points[i + i + 1] = srcPoints[i].y;
            }
        }
    }


    /**
     * fInfo is written and tmpFaceInfo only read; returns -17 if either is null, else copies every
     * field including the raw QH3D pose values and returns 0.
     */
    public static int voluaFaceInfo(QhFaceInfo fInfo//out
            , QhFaceInfo tmpFaceInfo){

        if (null == fInfo ||null == tmpFaceInfo){
            return -17;
        }
        fInfo.faceRect.set(tmpFaceInfo.faceRect);
        for (int i = 0; i < tmpFaceInfo.pointsNum * 2; ++i) {
            fInfo.points[i] = tmpFaceInfo.points[i];
        }
        fInfo.pointsNum = tmpFaceInfo.pointsNum;
        fInfo.probMale = tmpFaceInfo.probMale;
        fInfo.probFemale = tmpFaceInfo.probFemale;
        fInfo.id = tmpFaceInfo.id;
        fInfo.gender = tmpFaceInfo.gender;
        fInfo.age = tmpFaceInfo.age;
        fInfo.glass = tmpFaceInfo.glass;
        fInfo.smile = tmpFaceInfo.smile;
        fInfo.look = tmpFaceInfo.look;

        for (int i = 0; i < tmpFaceInfo.attrs_3D.length; i++) {
            fInfo.attrs_3D[i] = tmpFaceInfo.attrs_3D[i];
        }
        fInfo.isHeadLR = tmpFaceInfo.isHeadLR;
        fInfo.isHeadUD = tmpFaceInfo.isHeadUD;
        fInfo.isMouthOpen = tmpFaceInfo.isMouthOpen;
        fInfo.isEyebrowUp = tmpFaceInfo.isEyebrowUp;
        fInfo.isEyeBlink = tmpFaceInfo.isEyeBlink;
        fInfo.isMouthOpen = tmpFaceInfo.isMouthOpen;

        // 3D人脸角度
        fInfo.QH3DPitch = tmpFaceInfo.QH3DPitch;
        fInfo.QH3DYaw = tmpFaceInfo.QH3DYaw;
        fInfo.QH3DRoll = tmpFaceInfo.QH3DRoll;
        fInfo.QH3DCenterX = tmpFaceInfo.QH3DCenterX;
        fInfo.QH3DCenterY = tmpFaceInfo.QH3DCenterY;
        fInfo.QH3DScale = tmpFaceInfo.QH3DScale;

        return 0;
    }

    /**
     * Stores the caller's object itself, so later changes the caller makes to it show up here;
     * always returns 0.
     */
    public int setDetectSize(MTSize faceSize) {
        this.mDetectSize = faceSize;
        return 0;
    }

    public void setRotate(int orientation){
        mImageRotate = orientation;
    }

    /**
     * 将像素坐标转换为归一化坐标
     * @param pixelPoints 人脸点像素坐标数组
     * @param normalizedPoints 转换后的归一化坐标数组
     */
    public int normalize(float[] normalizedPoints, float[] pixelPoints//in
            , MTSizeF size) {
        // The loop runs for half the array length, e.g. 4 floats give pairs 0 and 1; with size
        // 180x320 the pixel point (90, 160) becomes (0.5, 0.5).
        for (int i = 0; i < pixelPoints.length * 0.5; i++) {
            normalizedPoints[i * 2] = pixelPoints[2 * i] / size.mWidth;
            normalizedPoints[2 * i + 1] = pixelPoints[2 * i + 1] / size.mHeight;
        }
        return 0;
    }

    /**
     * 将像素坐标转换为归一化坐标
     * @param pixelPoints 转换后的归一化坐标数组
     * @param normalizedPoints 人脸点像素坐标数组
     */
    public int normalize(PointF[] pixelPoints, PointF[] normalizedPoints//in
            , MTSizeF size) {
        // Results land in the first argument, read from the second; the loop follows the second
        // array's length, so the first needs at least as many non-null points.
        for (int i = 0; i < normalizedPoints.length; i++) {
            pixelPoints[i].x = normalizedPoints[i].x / size.mWidth;
            pixelPoints[i].y = normalizedPoints[i].y / size.mHeight;
        }
        return 0;
    }

    /**
     * 将像素坐标转换为归一化坐标
     */
    public PointF[] normalize(PointF[] srcPoints, MTSizeF size) {
        // Allocates new points, so srcPoints is left as it was.
        PointF[] dstPoints = new PointF[srcPoints.length];
        for (int i = 0; i< srcPoints.length; i++){
            PointF p = new PointF();
            p.x = srcPoints[i].x / size.mWidth;
            p.y = srcPoints[i].y / size.mHeight;
            dstPoints[i] = p;
        }
        return dstPoints;
    }

    /**
     * 按检测尺寸将人脸信息归一化
     */

    public int normQHFaceInfo(QhFaceInfo srcInfo //in
            , MTSize faceSize, int rotate, boolean mirror){
        // Returns -19 for a null source before any field changes; otherwise fills this object from
        // srcInfo, scaled by faceSize, and returns 0. faceRect is swapped for a new Rect, so a
        // reference taken earlier no longer follows this object.
        if (null == srcInfo ) {
            return -19;
        }

        // 人面归一化
        mDetectSize = faceSize;

        // 人脸框
        this.faceRect = new Rect(srcInfo.faceRect.left / mDetectSize.mWidth,
                srcInfo.faceRect.top / mDetectSize.mHeight,
                srcInfo.faceRect.right / mDetectSize.mWidth,
                srcInfo.faceRect.bottom / mDetectSize.mHeight);

        // Float division, e.g. x 90 with a detect width of 180 becomes 0.5.
        for (int i = 0; i < srcInfo.pointsNum; ++i) {
            this.points[i * 2] = (float) (srcInfo.points[i * 2]) / (float) mDetectSize.mWidth;
            this.points[i * 2 + 1] = (float) (srcInfo.points[i * 2 + 1]) / (float) mDetectSize.mHeight;
        }
        this.pointsNum = srcInfo.pointsNum;
        this.probMale = srcInfo.probMale;
        this.probFemale = srcInfo.probFemale;
        this.id = srcInfo.id;
        this.gender = srcInfo.gender;
        this.age = srcInfo.age;
        this.glass = srcInfo.glass;
        this.smile = srcInfo.smile;
        this.look = srcInfo.look;
        this.isHeadLR = srcInfo.isHeadLR;
        this.isHeadUD = srcInfo.isHeadUD;
        this.isMouthOpen = srcInfo.isMouthOpen;
        this.isEyebrowUp = srcInfo.isEyebrowUp;
        this.isEyeBlink = srcInfo.isEyeBlink;
        this.isMouthOpen = srcInfo.isMouthOpen;
        for (int i = 0; i < srcInfo.attrs_3D.length; i++) {
            this.attrs_3D[i] = srcInfo.attrs_3D[i];
        }

        // 3D人脸角度
        this.roll = (float) Math.toDegrees(srcInfo.QH3DRoll);
        this.pitch = (float) Math.toDegrees(srcInfo.QH3DPitch);
        this.yaw = (float) Math.toDegrees(srcInfo.QH3DYaw);
        // 按图像旋转方向修正 roll
        if (rotate == 3) {
            // Rotate code 3 subtracts 90, 1 adds 90, 2 adds 180 and any other value leaves roll
            // unchanged; e.g. 10 degrees with code 1 becomes 100. The sum is not wrapped, so 170
            // with code 2 gives 350.
            this.roll -= 90.0f;
        } else if (rotate == 1) {
            this.roll += 90.0f;
        } else if (rotate == 2) {
            this.roll += 180.0f;
        }
        // Center and scale are copied as they are, without the detect-size division used for the
        // points.
        this.centerX = srcInfo.QH3DCenterX;
        this.centerY = srcInfo.QH3DCenterY;
        this.scale = srcInfo.QH3DScale;
        for(int i=0; i<centerOffset.length; i++){
            centerOffset[i] = 0f;
        }

        // The mirror flag is only stored; no coordinate is flipped.
        this.mirror = mirror;
        return 0;
    }
}
