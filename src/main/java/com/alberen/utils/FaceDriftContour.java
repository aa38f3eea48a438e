/*
 * Turns one set of face landmarks, given in image pixels, into a 31-point head outline drawn as a
 * triangle fan. Texture coordinates come from the landmarks as they lie in the image, and vertex
 * coordinates come from a copy turned upright. proc flips y so it grows upward and measures the
 * angle of the line from landmark 9 to the midpoint of landmarks 39 and 57. It rotates the copy
 * about landmark 9 by that angle, normalizes both sets by the image size and gathers the outline
 * from each. It then stretches the rotated outline to its bounding box and converts it to clip
 * space. The getters return the arrays that proc fills in place, so they only hold meaningful
 * values after a proc that returned 0.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;

public class FaceDriftContour {
    private static final String TAG = "FaceDriftProc";

    private static final int TEXTURE_COOD_SIZE = 2;  //texture坐标
    private static final int VERTEX_COOD_SIZE = 3;   //顶点坐标

    /**
     * 31 outline points: landmarks 0 to 18 plus two runs of 6, gathered by getHeadOutlinePoints.
     */
    private static final int T_COOR_CNT = 31;  //7 * 4 + 3

    private static final int g_QH_PCNT_EyeBrow_Offset = 19;  //眉毛起始索引
    private static final int LEFT_EYE = 39;   //左眼角
    private static final int RIGHT_EYE = 57;   //右眼角

    private static final int MAXILLARIA = 9;   //上颚

    /**
     * Working copy of up to 95 landmarks, flipped and rotated by proc; its length caps how many
     * landmarks proc accepts.
     */
    private PointF[] mRotatePt = null;
    private PointF[] mTextureOutlinePt = null;  //纹理坐标
    private PointF[] mVertetOutlinePt = null;   //顶点坐标
    /**
     * Indices of the points that set min x, min y, max x and max y in the last pri_getMaxVal call;
     * written only there.
     */
    private int[] mTestIdx = new int[4];
    /**
     * Bounding box of the rotated outline; the start values 1 and 0 assume normalized points in
     * [0,1].
     */
    private float m_minX = 1;
    private float m_maxX = 0;
    private float m_minY = 1;
    private float m_maxY = 0;
    /**
     * Scratch vector reused by pri_rotate_point for each point's offset from the pivot, so one
     * instance cannot rotate two sets at once.
     */
    private PointF m_pot = new PointF();
    /**
     * 29 fan triangles times 3 indices.
     */
    private int mCoordIndix[] = new int[87];
    /**
     * 93 floats: x, y and z for each outline point.
     */
    private float[] mVertexCoord = new float[3 * T_COOR_CNT];
    private float[] mTextureCoord = new float[2 * T_COOR_CNT];

    public FaceDriftContour() {
        // The fan indices depend only on T_COOR_CNT, so they are built once here and never change.
        setCoordIdx();
        mRotatePt = new PointF[95];
        for (int i = 0; i < 95; i++)
            mRotatePt[i] = new PointF();

        mTextureOutlinePt = new PointF[T_COOR_CNT];
        mVertetOutlinePt = new PointF[T_COOR_CNT];

        for (int i = 0; i < T_COOR_CNT; i++)
            mTextureOutlinePt[i] = new PointF();
        for (int i = 0; i < T_COOR_CNT; i++)
            mVertetOutlinePt[i] = new PointF();
    }

    //以右眼为中心点  得到图片的角度
    private double getFaceAngle(PointF ptLeftEye, PointF ptRightEye, int nW) {
        // Returns the tilt in degrees of the line between the two points, positive when the first
        // point has the larger y; for example (0,10) and (10,0) give atan(10/10) = 45. When the
        // first point is to the right of the second, the result is ±(90 + the angle against the
        // vertical). Equal y returns 0 even when the x order is reversed.
        double angle = 0;
        float x1 = ptLeftEye.x;
        float y1 = ptLeftEye.y;
        float x2 = ptRightEye.x;
        float y2 = ptRightEye.y;

        if(y1 > y2) {
            if(x1 < x2) { //第四象限
                angle = Math.atan((y1 - y2) / (x2 - x1));
            } else { //第三象限
                // Returns directly because this value is already in degrees; the branches that
                // fall through convert from radians at the end.
                return 90 + Math.atan((x1 - x2) / (y1 - y2)) * 180 / Math.PI;
            }
        } else if(y1 < y2) {
            if(x1 < x2) { //第一象限
                angle = -Math.atan((y2 - y1) / (x2 - x1));
            } else { //第二象限
                return -90 - Math.atan((x1 - x2) / (y2 - y1)) * 180 / Math.PI;
            }
        } else {
            return 0;
        }
        angle = angle * 180 / Math.PI;
        return angle;
    }

    /**
     * Gives the direction of the vector (a, b) in degrees, counterclockwise from +x, in [0, 360).
     * Both components are nudged by 0.001 (by 0.002 if the first nudge lands exactly on zero) so
     * the quadrant tests below never see a zero component. For example, a = -1, b = 1 gives dx =
     * -0.999 and dy = 1.001, atan2 ≈ 45.03, and the second branch turns it into ≈ 134.97.
     */
    private  float getRotation(double a, double b){
        double rot;
        if(a==0||b==0){
            LogDebug.i(TAG, "getRotation == 0" + "dx "+ a + " dy " + b);
        }
        double dx=a+0.001;
        if (dx==0.0){
            LogDebug.i(TAG, "getRotation (dx + 0.001) == 0.0 " );
            dx=a+0.002;
        }
        double dy=b+0.001;
        if (dy==0.0){
            LogDebug.i(TAG, "getRotation (dy + 0.001) == 0.0 ");
            dy=b+0.002;
        }
        // Using absolute values gives the reference angle; the branches below move it into the
        // vector's real quadrant.
        rot = Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx)));// 0 to 90 degrees
        if (dx > 0 && dy > 0) {
            // angle already in range, nothing to adjust
        } else if (dx < 0 && dy > 0) {
            rot = 180 - rot;
        } else if (dx < 0 && dy < 0) {
            rot = 180 + rot;
        } else if (dx > 0 && dy < 0) {
            rot = 360 - rot;
        }
        return (float) rot;
    }

    /**
     * Angle in degrees, in [0, 360), by which the vector from point nFeatures to the midpoint of
     * nLeftEye and nRightEye is turned counterclockwise from +y. A vector straight up gives
     * getRotation ≈ 90 and so ≈ 0; a vector (-1, 1) gives ≈ 135 and so ≈ 45. Adding 360 before %
     * keeps the result non-negative.
     */
    private float get_angle_ccw_y(PointF[]points, int nLeftEye, int nRightEye,
                                       int nFeatures)
    {
        float fAngle = 0.0f;
        double dx = ((points[nLeftEye].x + points[nRightEye].x)/2.0) -
                points[nFeatures].x ;
        double dy = ((points[nLeftEye].y + points[nRightEye].y)/2.0) -
                points[nFeatures].y;
        float rot = getRotation(dx, dy);
        fAngle = rot - 90 + 360;
        fAngle = fAngle % 360;
        return fAngle;
    }

    /**
     * Scales pixel coordinates to [0,1] in place by dividing by nW and nH; with bFlip, y also
     * becomes (nH - y) / nH so it grows upward. Points are overwritten, so in proc the caller's
     * landmark array is changed.
     */
    private void pri_Normalize(PointF[] points, boolean bFlip, int nW, int nH) {
        for (int i = 0; i < points.length; i++) {
            points[i].x /= nW;
            if (bFlip) {
                points[i].y = (nH - points[i].y) / nH;
            } else
                points[i].y /= nH;
        }
    }

    /**
     * Maps the normalized outline into OpenGL clip space with v * 2 - 1 (0 maps to -1, 0.5 to 0, 1
     * to 1) and z = 0, and copies the texture coordinates unchanged; it always returns 0.
     */
    private int pri_coord_compute() {
        for (int i = 0; i < T_COOR_CNT; i++) {
            mVertexCoord[i * VERTEX_COOD_SIZE] = mVertetOutlinePt[i].x * 2 - 1;
            mVertexCoord[i * VERTEX_COOD_SIZE + 1] = mVertetOutlinePt[i].y * 2 - 1;
            mVertexCoord[i * VERTEX_COOD_SIZE + 2] = 0.0f;
        }

        for (int i = 0; i < T_COOR_CNT; i++) {
            mTextureCoord[i * TEXTURE_COOD_SIZE] = mTextureOutlinePt[i].x;
            mTextureCoord[i * TEXTURE_COOD_SIZE + 1] = mTextureOutlinePt[i].y;
        }

        return 0;
    }

    /**
     * Stretches each point into the bounding box found by pri_getMaxVal, so the outline spans
     * exactly [0,1] on both axes; e.g. with min x 0.2 and max x 0.6, x = 0.4 becomes 0.5. Needs
     * max to differ from min, which proc checks before calling.
     */
    private void pri_coord_map(PointF[] ptRotate, PointF[] ptCoordIn) {
        for (int i = 0; i < ptRotate.length; i++) {
            ptCoordIn[i].x = (ptRotate[i].x - m_minX) / (m_maxX - m_minX);
            ptCoordIn[i].y = (ptRotate[i].y - m_minY) / (m_maxY - m_minY);
        }
    }
    /**
     * Builds the 31-point outline: landmarks 0 to 18 in order, then 34 down to 29, then 24 down to
     * 19. The fan from setCoordIdx joins consecutive entries in this order, so the order here is
     * the ring's order. texture must hold at least 31 points.
     */
    private void getHeadOutlinePoints(PointF[] pointsInDriftImg, PointF[] texture) {
        int nIndex = 0;
        for (int i = 0; i < 19; i++) {
            texture[nIndex].x = pointsInDriftImg[i].x;
            texture[nIndex].y = pointsInDriftImg[i].y;
            nIndex += 1;
        }
        for (int i = 34; i >= 29; i--) {
            texture[nIndex].x = pointsInDriftImg[i].x;
            texture[nIndex].y = pointsInDriftImg[i].y;
            nIndex += 1;
        }
        for (int i = 24; i >= 19; i--) {
            texture[nIndex].x = pointsInDriftImg[i].x;
            texture[nIndex].y = pointsInDriftImg[i].y;
            nIndex += 1;
        }
    }

    /**
     * Mirrors y about the image height so y grows upward; ptOut needs at least as many entries as
     * ptIn, which limits proc to 95 landmarks.
     */
    private void pri_flip(PointF[] ptIn, PointF[] ptOut, int nH) {
        for (int i = 0; i < ptIn.length; i++) {
            ptOut[i].x = ptIn[i].x;
            ptOut[i].y = (nH - ptIn[i].y);
        }
    }

    /**
     * Finds the bounding box of the points into m_minX..m_maxY and records in mTestIdx where each
     * extreme came from. Returns -1 when all points share an x or a y, because pri_coord_map would
     * then divide by zero.
     */
    private int pri_getMaxVal(PointF[] points) {
        m_minX = 1;
        m_maxX = 0;
        m_minY = 1;
        m_maxY = 0;
        int nIndex = 0, nRet = 0;
        for (PointF pt : points) {
            float x = pt.x;
            float y = pt.y;
            if (m_minX > x) {
                m_minX = x;
                mTestIdx[0] = nIndex;
            }
            if (m_minY > y) {
                m_minY = y;
                mTestIdx[1] = nIndex;
            }

            if (m_maxX < x) {
                m_maxX = x;
                mTestIdx[2] = nIndex;
            }
            if (m_maxY < y) {
                m_maxY = y;
                mTestIdx[3] = nIndex;
            }
            nIndex++;
        }
        if (m_minX == m_maxX || m_minY == m_maxY) {
            LogDebug.e(TAG, "m_minX == m_maxX || m_minY == m_maxY");
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Turns every point except the pivot points[nIndex] clockwise by angle degrees about the
     * pivot. Each offset is split into length and direction via getRotation, angle is subtracted,
     * and the point is rebuilt with cos and sin. The 0.001 nudge inside getRotation shifts
     * directions slightly, most for points close to the pivot.
     */
    private void pri_rotate_point(PointF[] points, int nIndex, double angle) {
        float cx = points[nIndex].x;
        float cy = points[nIndex].y;
        LogDebug.i(TAG, "rotate_point rotate " + angle);
        for (int i = 0; i < points.length; i++) {
            if (i == nIndex)
                continue;
            m_pot.x = points[i].x - cx;
            m_pot.y = points[i].y - cy;
            float len = m_pot.length();
            double rot = getRotation(m_pot.x, m_pot.y) - angle;
            // Degrees to radians, since getRotation works in degrees.
            rot = rot * (float) (Math.PI / 180);
            points[i].x = (float) Math.cos(rot) * len + cx;
            points[i].y = len * (float) Math.sin(rot) + cy;
        }
    }

    // triangle fan: every triangle shares outline point 0
    private void setCoordIdx(){
        // Triangle k uses points 0, k+1 and k+2, giving 29 triangles for 31 points; the last is 0,
        // 29, 30.
        for (int nIndx = 0; nIndx < T_COOR_CNT - 2; nIndx++) {
            mCoordIndix[nIndx * 3] = 0;
            mCoordIndix[nIndx * 3 + 1] = nIndx + 1;
            mCoordIndix[nIndx * 3 + 2] = nIndx + 2;
        }

    };

    /**
     * The internal arrays are returned directly, so a later proc overwrites what a caller holds.
     */
    public int[] getCoordIdx() {
        return mCoordIndix;
    };

    public float[] getTextureCoord() {
        return mTextureCoord;
    }

    public float[] getVertexCoord() {
        return mVertexCoord;
    }

    /**
     * Runs the whole pipeline on landmarks in pixel coordinates of an nW by nH image; at least 58
     * points are needed for the eye indices, and at most 95 fit the working copy. Returns 0 when
     * coordinates were produced. Returns -1 when the rotated outline has zero width or height,
     * leaving the coordinate arrays from the previous call.
     */
    public int proc(PointF[] pointsInDriftImg, int nW, int nH ) {
        int nRet = 0;
        // slope is only logged; the rotation comes from fAngle1.
        float slope = (float) getFaceAngle(pointsInDriftImg[RIGHT_EYE], pointsInDriftImg[LEFT_EYE], nW);
        pri_flip(pointsInDriftImg,  mRotatePt, nH);
        float fAngle1 = get_angle_ccw_y(mRotatePt, LEFT_EYE, RIGHT_EYE, MAXILLARIA);
        LogDebug.i(TAG, "roate1 " + slope + " rotate " + fAngle1);
        // Rotating by fAngle1 puts the eye midpoint straight above landmark 9: a vector at
        // direction rot ends at rot - (rot - 90) = 90 degrees.
        pri_rotate_point(mRotatePt, MAXILLARIA, fAngle1);
        // Texture coordinates keep the face's pose in the image, flipped to y-up; the rotated copy
        // is already y-up, so it is scaled without flipping.
        pri_Normalize(pointsInDriftImg, true, nW, nH);
        pri_Normalize(mRotatePt,  false, nW, nH);
        getHeadOutlinePoints(pointsInDriftImg, mTextureOutlinePt);
        getHeadOutlinePoints( mRotatePt, mVertetOutlinePt);
        nRet = pri_getMaxVal(mVertetOutlinePt);
        if (nRet >= 0) {
            pri_coord_map(mVertetOutlinePt, mVertetOutlinePt);
            nRet = pri_coord_compute();
        }
        return nRet;
    }


    /**
     * Drops the working copy; proc would then throw NullPointerException, since it writes into
     * mRotatePt.
     */
    public void release() {
        if (mRotatePt != null) {
            for (int i = 0; i < 95; i++)
                mRotatePt[i] = null;
            mRotatePt = null;
        }

    }
}
