/*
 * Computes a normalized face box from landmark points. Each pixel point is divided by the frame
 * size and fed to the base class accumulators, and the resulting box is copied into m_finalAABB.
 * The copy is then grown on the minY side by half its height to take in the forehead, and clamped.
 * computeAABB falls back to the default box when there is no face, when the frame size is not
 * positive, or when a step returns a negative value.
 */
package com.alberen.effect;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;

/**
 *  校园版人脸位置计算
 *  1： 计算AABB
 *  2： 拓展AABB
 */


public class ETAcademyFaceMask extends ETBaseFaceMask{

    private static final String TAG = "ETAcademyFaceMask";

    private static final float ENTEND_WIDTH    = 1.2f;
    private static final float EXTEND_HEIGHT   = 1.2f;
    /**
     * Fraction of the box height added on the minY side. A box spanning y 0.4 to 0.8 gets delta
     * 0.2, so minY becomes 0.2.
     */
    private static final float FORHEAD_SCALE   = 0.5f;

    /**
     * Owned by this instance and rewritten in place by every computeAABB call; it starts as the
     * default box.
     */
    private ETFaceAABB m_finalAABB              = new ETFaceAABB(); //最终的AABB

    public ETAcademyFaceMask() {
        m_finalAABB.setDefault();
    }



    /**
     * Resets the base accumulators first so no earlier frame's extent survives. A point (320, 240)
     * in a 640x480 frame is fed as (0.5, 0.5).
     */
    private int priComputeBaseAABB( PointF[] points, int w, int h)
    {
        super.reset();

        for( int i = 0; i < points.length; i++ )
        {
            PointF pt = points[i];
            float x = ((float)pt.x) / w;
            float y = ((float)pt.y) / h;
            super.computeX(x);
            super.computeY(y);
        }

        return 0;
    }

    private int priExtendAABB()
    {
        int ret = 0;
        float len_x = (m_finalAABB.getMaxX() - m_finalAABB.getMinX()) * 0.5f;
        float len_y = (m_finalAABB.getMaxY() - m_finalAABB.getMinY()) * 0.5f;

        if( len_x <= 0.f || len_y <= 0.f )
        {
            ret = -1;
            LogDebug.e(TAG, "lenx or leny <= 0.f");
        }
        else
        {
            //计算中点
            float cx = (m_finalAABB.getMaxX() + m_finalAABB.getMinX()) * 0.5f;
            float cy = (m_finalAABB.getMaxY() + m_finalAABB.getMinY()) * 0.5f;

            //拓展
            len_x = len_x * ENTEND_WIDTH;
            len_y = len_y * EXTEND_HEIGHT;

            m_finalAABB.setMinX( cx - len_x);
            m_finalAABB.setMaxX( cx + len_x);
            m_finalAABB.setMinY( cy - len_y);
            m_finalAABB.setMaxY( cy + len_y);
        }

        return ret;
    }

    /**
     * Moves only minY. A zero or negative height is logged and leaves the box unchanged.
     */
    private int  priExtendForehead()
    {
        int ret = 0;
        float len_y = m_finalAABB.getMaxY() - m_finalAABB.getMinY();

        if( len_y <= 0.f )
        {
            LogDebug.e(TAG, "face length is <= 0.f");
        }
        else
        {
            //获取长度，拓展FORHEAD_SCALE长度
            float delta = len_y * FORHEAD_SCALE;
            m_finalAABB.setMinY( m_finalAABB.getMinY() - delta);
        }

        return ret;
    }

    /**
     * Returns the live field, not a copy, so a caller holding it sees the next computeAABB result.
     */
    public ETFaceAABB getAABB()
    {
        return m_finalAABB;
    }

    /**
     * 计算AABB
     */
    public int  computeAABB( boolean have_face, PointF[] points, int w, int h )
    {
        int ret = 0;

        if( w <= 0 || h <= 0 )
        {
            ret = -1;
            LogDebug.e(TAG, "param width height scale is error");
        }
        else
        {
            if( have_face ) {
                ret = priComputeBaseAABB( points, w, h);
                if( ret < 0 ) {
                    LogDebug.e(TAG, "priComputeBaseAABB error");
                } else {
                    // Copies the base box into m_finalAABB, so the forehead step and the clamp
                    // edit this copy.
                    m_finalAABB.copy( super.getBaseAABB() );
                    m_finalAABB.printLog("computeAABB");
                    ret = priExtendForehead();
                    if( ret >= 0 ) {
                        m_finalAABB.printLog("extendForeHead");
                        m_finalAABB.clamp();
                    }
                }
            }
            else
            {
                //如果没有人脸，设置为默认
                LogDebug.i(TAG, "this is no face, use default");
                m_finalAABB.setDefault();
            }
        }

        //保错就默认
        if( ret < 0 )
        {
            m_finalAABB.setDefault();
        }

        m_finalAABB.printLog("final");
        return ret;
    }
}
