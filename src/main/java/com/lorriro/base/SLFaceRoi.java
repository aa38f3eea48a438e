/*
 * Finds a face region of interest in a raw frame. init stores the frame size and scale, allocates
 * 95 landmark points and configures FaceDetectManager; it must run before roiDetect. roiDetect
 * copies the frame into a reused byte array and runs detection. When a face is found it reads face
 * 0's landmarks, normalises them into a 0..1 bounding box, then enlarges and clamps that box.
 * release drops the detector and the points.
 */
package com.lorriro.base;

import android.graphics.PointF;

import com.FaceDetect.FaceDetectManager;
import com.badlogic.gdx.math.MathUtils;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class SLFaceRoi {

    private static  final String TAG = SLFaceRoi.class.getSimpleName();

    /**
     * Starting bounds lie outside 0..1 in the opposite direction, so the first landmark's min/max
     * always replaces them.
     */
    public static class roiRect{
        public float m_left = 2;
        public float m_right = -2;
        public float m_top = 2;
        public float m_bottom = -2;
    };

    private static final float m_leftExport = 1.3f; //左边界放大系数
    private static final float m_rightExport = 1.3f; //右边界放大系数
    /**
     * The top edge moves out 2.4 half-heights but the bottom only 1.2, so the box grows mostly
     * upward from the centre.
     */
    private static final float m_topExport = 2.4f; //上边界放大系数
    private static final float m_bottomExport = 1.2f; //下边界放大系数


    private PointF[] mPointFace;
    private FaceDetectManager m_face_detect;
    private int m_width = 0;
    private int m_height = 0;
    private int m_scale = 0;

    private byte[] m_roiBufArray = null;

    /**
     * @param param_cfg: 参数配置文件路径，根据init方法参数决定是否使用
     * @param image_w: 图像的宽度
     * @param image_h: 图像的高度
     * @param image_scale: 图像缩放倍数
     * @return 参数返回0表示设置OK, 否则出错
     */
    public int init(String param_cfg, int image_w, int image_h, int image_scale){
        // The same preallocated PointF objects are passed to get_face on every detection.
        mPointFace = new PointF[95];
        for(int i = 0; i < 95; ++i){
            mPointFace[i] = new PointF();
        }
        m_width = image_w;
        m_height = image_h;
        m_scale = image_scale;
        m_face_detect = new FaceDetectManager();
        // Returns set_param's result, where 0 means the configuration was accepted.
        return m_face_detect.set_param(param_cfg, image_w, image_h, image_scale);
    }

    public void  release(){
        if(m_face_detect != null) {
            m_face_detect.release();
            m_face_detect = null;
        }

        if(mPointFace != null){
            for(int i = 0; i < 95; ++i){
                mPointFace[i] = null;
            }
            mPointFace =  null;
        }
    }

    public roiRect roiDetect(ByteBuffer videoData){
        roiRect ret = null;

        // Sized from the first frame's capacity and never resized; ByteBuffer.get(byte[]) copies
        // exactly that many bytes from the current position, advances it, and throws
        // BufferUnderflowException if fewer remain.
        if(m_roiBufArray == null){
            m_roiBufArray =  new byte[videoData.capacity()];
        }
        videoData.get(m_roiBufArray);

        long start = System.currentTimeMillis();

        // A null detection result means no face, so ret stays null and the caller gets null.
        if(m_face_detect.detect(m_roiBufArray, m_width, m_height,  0, (short)0, false) != null){
            m_face_detect.get_face(0, mPointFace);

            ret = priGetRect();
            priExportRect(ret);
        }

        long end =System.currentTimeMillis();

        if(ret != null) {
            LogDebug.i(TAG, "findface left "+ret.m_left +" top "+ret.m_top +" right "+ret.m_right +" bottom "+ret.m_bottom+" diff time "+(end-start) );
        }else{
            LogDebug.i(TAG, "findface no diff time "+(end-start) );
        }
        return ret;
    }


    /**
     * Scales the box about its centre. With left .4, right .6, top .3 and bottom .5, the centre is
     * .5,.4 and the half extents are .1. The half width becomes .13, giving left .37 and right
     * .63. The top becomes .4-.24=.16 and the bottom .4+.12=.52, then every edge is clamped to
     * 0..1.
     */
    private void priExportRect(roiRect ret){
        float centerx = (ret.m_left +ret.m_right) /2;
        float centery = (ret.m_top +ret.m_bottom) /2;

        float halfHeight = centery - ret.m_top;
        float halfWidth = centerx - ret.m_left;

        halfWidth *= m_leftExport;
        ret.m_left = centerx - halfWidth;
        ret.m_right = centerx + halfWidth;

        ret.m_top = centery - m_topExport * halfHeight;
        ret.m_bottom = centery + m_bottomExport * halfHeight;


        ret.m_left = MathUtils.clamp(ret.m_left, 0.0f, 1.0f);
        ret.m_right = MathUtils.clamp(ret.m_right, 0.0f, 1.0f);
        ret.m_top = MathUtils.clamp(ret.m_top, 0.0f, 1.0f);
        ret.m_bottom = MathUtils.clamp(ret.m_bottom, 0.0f, 1.0f);
    }

    /**
     * Divides each landmark by the scaled image size using integer division of size by scale. With
     * width 720 and scale 2, x 180 becomes 180/360=0.5. A zero scale throws ArithmeticException.
     */
    private roiRect priGetRect(){
        roiRect ret = new roiRect();

        float v = 0;
        float x = 0;
        for(int i = 0; i < 95; ++i){
            x =mPointFace[i].x;
            x = x / (m_width / m_scale);
            mPointFace[i].x = x;

            v = mPointFace[i].y;
            v = v / (m_height / m_scale);
            mPointFace[i].y = v;


            // The normalised, clamped values are written back into mPointFace, so those points
            // hold 0..1 coordinates after this call.
            x = MathUtils.clamp(x, 0.0f, 1.0f);
            v = MathUtils.clamp(v, 0.0f, 1.0f);
            mPointFace[i].x = x;
            mPointFace[i].y = v;

            ret.m_left = Math.min(ret.m_left, x);
            ret.m_right = Math.max(ret.m_right, x);

            ret.m_top = Math.min(ret.m_top, v);
            ret.m_bottom =  Math.max(ret.m_bottom, v);
        }
        return ret;
    }
}
