/*
 * Holds one face result: a rectangle, landmarks packed as interleaved x,y floats with pointsNum
 * giving the point count, 3D pose values, action flags that start at -1, a score and attribute
 * fields. getPointsArray and setPointsArray convert between the packed floats and PointF objects.
 */
package com.qihoo.faceapi.util;

import android.graphics.PointF;
import android.graphics.Rect;

public class QhFaceInfo {
    public Rect faceRect = new Rect();
    /**
     * The 200 floats hold at most 100 points. A pointsNum above 100, or more than 100 points given
     * to setPointsArray, throws ArrayIndexOutOfBoundsException.
     */
    public float[] points = new float[200];
    public int id = 0;
    public String name;
    public int pointsNum = 0;
    public float[] attrs_3D = new float[6];
    public float score; // 人脸置信度
    public float QH3DPitch = 0;
    public float QH3DYaw = 0;
    public float QH3DRoll = 0;
    public float QH3DCenterX = 0;
    public float QH3DCenterY = 0;
    public float QH3DScale = 0;
    public int isHeadLR = -1; //摇头
    public int isHeadUD = -1; // 点头
    public int isMouthOpen = -1; //张嘴
    public int isEyebrowUp = -1; //挑眉
    public int isEyeBlink = -1; //眨眼

    public int gender;
    public float probMale;
    public float probFemale;
    public int age;
    public int smile;
    public int glass;
    public int look;

    public PointF[] getPointsArray(){
        PointF[] pf;
        // 偶数个数
        pf = new PointF[pointsNum];
        for (int i = 0; i < pointsNum; i++) {
            pf[i] = new PointF();
            pf[i].x = points[i << 1 | 0];
            pf[i].y = points[i << 1 | 1];
        }
        return pf;
    }

    public void setPointsArray(PointF[] pf){
        // Null or empty input leaves points untouched. Otherwise the method overwrites the leading
        // pairs but does not change pointsNum, so callers must set that separately.
        if (pf == null || pf.length <= 0)
            return;
        // 偶数坐标个数
        for (int i = 0; i < pf.length; i++) {
            points[i << 1 | 0] = pf[i].x;
            points[i << 1 | 1] = pf[i].y;
        }
    }
}
