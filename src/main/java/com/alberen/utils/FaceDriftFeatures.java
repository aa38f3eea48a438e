/*
 * Drives six FaceFeatures objects (two brows, two eyes, nose and mouth) over one landmark set, and
 * either hands out each feature's arrays or merges them into one mesh. prepare must run first: it
 * flips the landmarks to y-up into mFlipPt. maskMaps passes mFlipPt to every feature unchanged.
 * externMap first turns mFlipPt about landmark 9 by the eye-midpoint angle and takes the
 * normalized bounds. Both map calls stop at the first feature that returns a negative value. With
 * m_bIsTotalFeatures set, a full pass then concatenates all features' indices, vertices and
 * textures, shifting each feature's indices past the vertices of the features before it.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;

/*
 * Distortion class: perform distortion to the face according to passed parameters,
 * with a set of face features each of which can be modified independently.
 * Keeps a private array of FaceFeatures to manage all these features;
 * this class provides methods to get all vertex ,indices and texture coordinates of all features,
 * which are then passed to OpenGL for drawing the distorted face.
 *
 */
public class FaceDriftFeatures {
    private static final String TAG = "FaceDriftPart";

    private static final int PTCNT_EYE_BROW_LEFT = 10;//眉毛
    private static final int PTCNT_EYE_BROW_RIGHT = 10;
    private static final int PTCNT_EYE_EYE_LEFT = 12;//眼睛
    private static final int PTCNT_EYE_EYE_RIGHT = 12;
    private static final int PTCNT_NOSE = 12; //鼻子
    private static final int PTCNT_MOUTH = 12; //嘴巴

    /**
     * Number of features, and the length of m_features.
     */
    public static final int FEATURES_CNT = 6;

    private static final int MAXILLARIA = 9;   //上颚
    private static final int LEFT_EYE = 39;   //左眼角
    private static final int RIGHT_EYE = 57;   //右眼角

    public static final int IDX_EYE_BROW_RIGHT = 0;
    public static final int IDX_EYE_BROW_LEFT = 1;
    public static final int IDX_EYE_EYE_RIGHT = 2;
    public static final int IDX_EYE_EYE_LEFT = 3;
    public static final int IDX_NOSE = 4;
    public static final int IDX_MOUTH = 5;

    /**
     * Count reported by getFeaturesCnt when all features are merged into one mesh.
     */
    public static final int FEATURES_COMBINE_ONE = 1;
    private boolean m_bIsTotalFeatures;     //是否把五官当成一官处理

    /**
     * Output array handed to ShaderUtils.s_rotate_point in externMap and then read by
     * pri_get_normal_border.
     */
    private PointF[] mRotatePt = null;
    /**
     * Landmarks flipped to y-up by prepare; read by both map calls.
     */
    private PointF[] mFlipPt = null;
    private PointF m_pot = new PointF();
    /**
     * Normalized bounds of mRotatePt from pri_get_normal_border, passed to every feature by
     * externMap.
     */
    private float m_minX = 1;
    private float m_maxX = 0;
    private float m_minY = 1;
    private float m_maxY = 0;
    /*
     * storing the face features
     * feature point count:
     *     0: EYE_BROW_RIGHT 10
     *     1: EYE_BROW_LEFT 10
     *     2: EYE_EYE_RIGHT 12
     *     3: EYE_EYE_LEFT 12
     *     4: NOSE 12
     *     5: MOUTH 12
     */
    private FaceFeatures[] m_features = new FaceFeatures[FEATURES_CNT];

    /**
     * Merged index array, built once by queryTotalIdx and reused afterwards.
     */
    private int[] m_TotalCoordIdx;
    /**
     * Merged vertex and texture arrays, allocated once and refilled by every full map pass in
     * merged mode.
     */
    private float[]	m_TotalVertexs;
    private float[] m_TotalTextures;

    /**
     * bIsTotal selects merged output for all getters.
     */
    public FaceDriftFeatures(boolean bIsTotal) {
        m_bIsTotalFeatures = bIsTotal;
        initFeathure();
        mFlipPt = new PointF[95];
        for (int i = 0; i < 95; i++)
            mFlipPt[i] = new PointF();
        mRotatePt = new PointF[95];
        for (int i = 0; i < 95; i++)
            mRotatePt[i] = new PointF();
    }

    /**
     * Works only in merged mode: it concatenates the features' current arrays and always returns
     * 0.
     */
    private int combineTexture() {
        if (!m_bIsTotalFeatures) {
            return 0;
        }
        queryTotalIdx();
        queryTotalVertex();
        queryTotalTexture();
        return 0;
    }

    /**
     * Same derivation as FaceDriftContour.get_angle_ccw_y: direction of the vector from nFeatures
     * to the eye midpoint, minus 90, wrapped into [0, 360) by adding 360 before %. Here the
     * direction comes from ShaderUtils.s_getRotation.
     */
    private float get_angle_ccw_y(PointF[]points, int nLeftEye, int nRightEye,
                                       int nFeatures)
    {
        float fAngle = 0.0f;
        double dx = ((points[nLeftEye].x + points[nRightEye].x)/2.0) -
                points[nFeatures].x ;
        double dy = ((points[nLeftEye].y + points[nRightEye].y)/2.0) -
                points[nFeatures].y;
        float rot = ShaderUtils.s_getRotation(dx, dy);
        fAngle = rot - 90 + 360;
        fAngle = fAngle % 360;
        return fAngle;
    }


    /**
     * Sets up feature i with its landmark run nLeft..nRight, whose length matches the point count:
     * 19..28 and 29..38 hold 10 points each, and 39..50, 51..62, 63..74 and 75..86 hold 12 each,
     * covering landmarks 19 to 86. The two center indices go to setCenter; the else branch is the
     * mouth, index 5.
     */
    private void initFeathure(){
        int nVetrexCnt;
        int nCenterIdx;
        int nCenterIdx2;
        int nLeft = 0;
        int nRight = 0;
        for(int i = 0; i < FEATURES_CNT; i++){
            if(i == IDX_EYE_BROW_RIGHT){
                nVetrexCnt=PTCNT_EYE_BROW_RIGHT;
                nCenterIdx = 21;
                nCenterIdx2 = 26;
                nLeft = 19;
                nRight = 28;
            }else if(i == IDX_EYE_BROW_LEFT){
                nVetrexCnt=PTCNT_EYE_BROW_LEFT;
                nCenterIdx = 31;
                nCenterIdx2 = 36;
                nLeft = 29;
                nRight = 38;
            }else if(i == IDX_EYE_EYE_RIGHT){
                nVetrexCnt=PTCNT_EYE_EYE_RIGHT;
                nCenterIdx = 42;
                nCenterIdx2 = 48;
                nLeft = 39;
                nRight = 50;
            }else if(i == IDX_EYE_EYE_LEFT){
                nVetrexCnt=PTCNT_EYE_EYE_LEFT;
                nCenterIdx = 54;
                nCenterIdx2 = 60;
                nLeft = 51;
                nRight = 62;
            }else if(i == IDX_NOSE){
                nVetrexCnt=PTCNT_NOSE;
                nCenterIdx = 65;
                nCenterIdx2 = 72;
                nLeft = 63;
                nRight = 74;
            }else{
                nVetrexCnt=PTCNT_MOUTH;
                nCenterIdx = 75;
                nCenterIdx2 = 81;
                nLeft = 75;
                nRight = 86;
            }
            FaceFeatures faceFeatures = new FaceFeatures(i, nVetrexCnt, nLeft, nRight);
            faceFeatures.setCenter(nCenterIdx, nCenterIdx2);
            m_features[i] = faceFeatures;
        }
    }

    /**
     * Writes nH - y into ptOut for each input point; ptOut is mFlipPt, so at most 95 landmarks
     * fit.
     */
    private void pri_flip(PointF[] ptIn, PointF[] ptOut, int nH) {
        for (int i = 0; i < ptIn.length; i++) {
            ptOut[i].x = ptIn[i].x;
            ptOut[i].y = (nH - ptIn[i].y);
        }
    }

    /**
     * Bounding box of the points divided by nW and nH. On zero width or height it does not fail
     * but widens the box by 0.001, so it always returns 0. The start values 1 and 0 assume points
     * inside the image.
     */
    private int pri_get_normal_border(PointF[] points, int nW, int nH) {
        m_minX = 1;
        m_maxX = 0;
        m_minY = 1;
        m_maxY = 0;
        for (int i = 0; i < points.length; i++) {
            PointF pt = points[i];
            float x = pt.x / nW;
            float y = pt.y / nH;
            if (m_minX > x) {
                m_minX = x;
            }
            if (m_minY > y) {
                m_minY = y;
            }
            if (m_maxX < x) {
                m_maxX = x;
            }
            if (m_maxY < y) {
                m_maxY = y;
            }
        }

        if (m_minX == m_maxX) {
            LogDebug.i(TAG, "err minx == maxx " + m_minX);
            m_maxX = m_minX + 0.001f;
        }
        if (m_minY == m_maxY) {
            LogDebug.i(TAG, "err minY == maxY " + m_minY);
            m_maxY = m_minY + 0.001f;
        }

        return 0;
    }

    /**
     * Built only on the first call. Feature k's indices are shifted by the vertex counts of
     * features 0 to k-1, that is 0, 10, 20, 32, 44 and 56. The size is (68 - 12) * 3 = 168, i.e. 8
     * + 8 + 10 + 10 + 10 + 10 = 56 triangles, so each feature's index array must have exactly
     * (count - 2) * 3 entries or the copy runs past the end.
     */
    private void queryTotalIdx() {
        if (m_TotalCoordIdx != null) {
            return;
        }

        // each of the features contributes (points - 2) triangles
        m_TotalCoordIdx = new int[(getTotalPoint() - 12) * 3];
        int nVertxOffset = 0;
        int nTotalOffset = 0;
        for (int k = 0; k < FEATURES_CNT; k++) {
            int[] tmpIdx = m_features[k].getCoordIdx();
            for (int i = 0; i < tmpIdx.length; i++) {
                m_TotalCoordIdx[nTotalOffset + i] = tmpIdx[i] + nVertxOffset;
            }
            nTotalOffset += tmpIdx.length;
            nVertxOffset += m_features[k].getVetrexCnt();
        }

    }

    // sum of the point counts of all features
    private int getTotalPoint(){
        // 10 + 10 + 12 + 12 + 12 + 12 = 68; it must change whenever the PTCNT constants do.
        return 68;
    }

    /**
     * Copies every feature's texture array back to back into 68 * 2 floats, in feature order so
     * they line up with the shifted indices.
     */
    private void queryTotalTexture() {
        if (m_TotalTextures == null) {
            m_TotalTextures = new float[getTotalPoint() * 2];
        }

        int nVertxOffset = 0;
        for (int k = 0; k < FEATURES_CNT; k++) {
            float[] tmpTexture = m_features[k].getTextureCoord();
            for (int i = 0; i < tmpTexture.length; i++) {
                m_TotalTextures[nVertxOffset ++] = tmpTexture[i];
            }
        }

    }

    /**
     * Same as queryTotalTexture for vertices: 68 * 3 floats, three per point.
     */
    private void queryTotalVertex() {
        if (m_TotalVertexs == null) {
            m_TotalVertexs = new float[getTotalPoint() * 3];
        }

        int nVertxOffset = 0;
        for (int k = 0; k < FEATURES_CNT; k++) {
            float[] tmpVertex = m_features[k].getVertexCoord();
            for (int i = 0; i < tmpVertex.length; i++) {
                m_TotalVertexs[nVertxOffset ++] = tmpVertex[i];
            }
        }

    }

    // 外围融合
    public int externMap(int nW, int nH) {
        // Needs prepare first. It turns the flipped landmarks about landmark 9 by nAngle and takes
        // the normalized bounds of the turned set. Every feature gets those bounds, then
        // extendMaps with the pivot, size and angle. A negative feature result is returned at
        // once, leaving later features and the merged arrays as the previous pass left them.
        int nRet = 0;
        //计算左下的角度
        float nAngle =  get_angle_ccw_y(mFlipPt, LEFT_EYE, RIGHT_EYE, MAXILLARIA);
        LogDebug.i(TAG, " nAngle " + nAngle);
        ShaderUtils.s_rotate_point(mFlipPt, mFlipPt[MAXILLARIA], nAngle, m_pot, mRotatePt);
        // 获取到图片四角的位置
        pri_get_normal_border(mRotatePt, nW, nH);
        for (int i = 0; i < FEATURES_CNT; i++) {
            m_features[i].setBorder(m_minX, m_maxX, m_minY, m_maxY);

            nRet = m_features[i].extendMaps(mRotatePt, mFlipPt[MAXILLARIA], nW, nH, nAngle);
            if (nRet < 0) {
                return nRet;
            }
        }
        combineTexture();

        return nRet;
    }

    //不同部位放大的倍数不一样
    public void setFeaturesScale(int nIdx, int nScale, int div) {
        // Float division, so div 0 gives infinity or NaN rather than an exception; e.g. nScale 3
        // and div 2 give 1.5.
        float fScale = (float) nScale / (float) div;
        switch(nIdx){
            // Group 0 sets the prepare scale of both eyes to fScale and of the nose to -fScale.
            // Groups 1 to 4 set the scale of the brows, eyes, nose and mouth; any other value does
            // nothing.
            case 0:
                m_features[IDX_EYE_EYE_RIGHT].setPrepareFeaturesScale(fScale);
                m_features[IDX_EYE_EYE_LEFT].setPrepareFeaturesScale(fScale);
                m_features[IDX_NOSE].setPrepareFeaturesScale(-fScale);
                break;
            case 1:
                m_features[IDX_EYE_BROW_RIGHT].setFeaturesScale(fScale);
                m_features[IDX_EYE_BROW_LEFT].setFeaturesScale(fScale);
                break;
            case 2:
                m_features[IDX_EYE_EYE_RIGHT].setFeaturesScale(fScale);
                m_features[IDX_EYE_EYE_LEFT].setFeaturesScale(fScale);
                break;
            case 3:
                m_features[IDX_NOSE].setFeaturesScale(fScale);
                break;
            case 4:
                m_features[IDX_MOUTH].setFeaturesScale(fScale);
                break;
            default:
                break;
        }
        return;
    }

    /**
     * Must run before either map call, since it fills mFlipPt, the only copy of the landmarks this
     * class keeps.
     */
    public void prepare(PointF[] faceInPt, int nW, int nH) {
       pri_flip(faceInPt, mFlipPt, nH);

    }

    /**
     * Passes the flipped, unrotated landmarks to each feature; it stops at the first negative
     * result and merges the arrays only after all six succeed.
     */
    public int maskMaps(int nW, int nH) {
        int nRet = 0  ;
        for (int i = 0; i < FEATURES_CNT; i++) {
            nRet = m_features[i].maskMaps(mFlipPt, nW, nH);
            if (nRet < 0) {
                return nRet;
            }
        }

        combineTexture();

        return nRet;
    }

    /**
     * In merged mode featureIdx is ignored and the merged array is returned, which stays null
     * until a full map pass has run; otherwise the feature's own array is returned.
     */
    public int[] getCoordIdx(int featureIdx) {
        if (m_bIsTotalFeatures) {
            return m_TotalCoordIdx;
        } else {
            /*
             * return coordinates for the specific featureType.
             */
            int[] tmpd = m_features[featureIdx].getCoordIdx();
            return tmpd;
        }
    }

    /**
     * Tells callers how many meshes to fetch: 1 when merged, 6 when separate.
     */
    public int getFeaturesCnt() {
        if (m_bIsTotalFeatures) {
            return FEATURES_COMBINE_ONE;
        } else {
            return  FEATURES_CNT;
        }

    }

    public float[] getTextureCoord(int featureIdx){
        if (m_bIsTotalFeatures) {
            return m_TotalTextures;
        } else {
            float[] tmpd = m_features[featureIdx].getTextureCoord();
            return tmpd;
        }
    }

    public float[] getVertexCoord(int featureIdx){
        if (m_bIsTotalFeatures) {
            return m_TotalVertexs;
        } else {
            float[] tmpd = m_features[featureIdx].getVertexCoord();
            return tmpd;
        }
    }

    /**
     * Frees the buffers and releases every feature; the instance cannot be used afterwards because
     * m_features becomes null.
     */
    public void release() {

        if (mFlipPt != null) {
            for (int i = 0; i < 95; i++) {
                mFlipPt[i] = null;
            }
            mFlipPt = null;
        }
        if (mRotatePt != null) {
            for (int i = 0; i < 95; i++) {
                mRotatePt[i] = null;
            }
            mRotatePt = null;
        }

        if (m_features != null) {
            for (int i = 0; i < m_features.length; i++) {
                m_features[i].release();
                m_features[i] = null;
            }
            m_features = null;
        }

        if (m_TotalCoordIdx != null){
            m_TotalCoordIdx = null;
        }
    }
}
