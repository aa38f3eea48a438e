/*
 * Applies a face-beautification filter to an input texture, then draws the result through a second
 * framebuffer shader using a Y-flip vertex matrix. init sets up the parent framebuffer and, only
 * on success, allocates a 95-point landmark buffer and the second shader. setBeautyConfig has to
 * run before rendering with beauty enabled, because it creates the filter and stores the
 * face-detection callback. During render, the filter draws into the parent's first framebuffer
 * when beauty is on; otherwise the parent renders the texture using the stored texture matrix.
 */
package com.alberen.shader;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.bralefen.live.hd.GPUImageFilterQhSoften;
import com.alberen.utils.FaceDetectCb;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

public class BeautyRectShader extends BaseRectShaderFBO {
    private static final String TAG = "BeautyRectShader";
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f,  1.0f,   // 2 top left
            1.0f,  1.0f,   // 3 top right
    };
    // 渲染图像的纹理坐标
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
    };
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    /**
     * The 4x4 texture transform filled by setTextureMat. It goes to the filter when beauty is on
     * and to the parent otherwise.
     */
    private float[] mSTMatrix = new float[16];
    private FloatBuffer mVertexArray = FULL_RECTANGLE_BUF;
    private FloatBuffer mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    private FaceDetectCb m_face_cb = null;


    private int makeupMode = 1;
    private int flipX = 0;
    private int flipY = 0;

    /**
     * Strength parameters forwarded unchanged on every beauty draw. Only whiteLevel has a setter
     * here.
     */
    private float ratioLevel = 0.6f;
    private float whiteLevel = 0.4f;
    private float softLevel = 0.4f;
    private float slLevel = 0.2f;
    private float eyeLevel = 0.2f;
    private float saturateLevel = 0.0f;
    private float contrastLevel = 0.0f;
    private float xlLevel = 0.0f;
    private float sbLevel = 0.0f;
    private float cubeLevel = 0.0f;
    //旋转
    private int imgRotate = 270;
    private GPUImageFilterQhSoften m_gpubeauty = null;
    /**
     * Divisor for the first two onDraw arguments. For example, 1280x720 becomes 320x180.
     */
    private int m_scaleDetect = 4;
    private int m_width = 0, m_height = 0;

    private PointF[] mPointFace = null;
    private float[] mBeautyPt = null;
    private BaseRectShaderFBO m_bghader = null;
    private boolean m_bBeauty = true;
    /**
     * Holds the framebuffer binding from before the beauty draw so it can be rebound afterwards.
     */
    private int[] m_pre = new int[1];


    /**
     * Returns true only when a callback is set and it reports a face; the callback is handed the
     * landmark array.
     */
    private boolean IsFaceDetectAvail() {
        if (m_face_cb == null) {
            return false;
        }
        return m_face_cb.onGetFace(mPointFace);
    }


    @Override
    public int init(int handle, int width, int height) {
        m_width = width;
        m_height = height;
        // The parent uses texture style 0, while the second shader uses style 1.
        super.getBaseRectShader().setTextureStyle(0);

        int ret = super.init(handle, m_width, m_height);
        if (ret >= 0) {
            mPointFace = new PointF[95];
            for (int i = 0; i < 95; i++) {
                mPointFace[i] = new PointF();
            }
            // Holds two floats for each of the 95 landmarks.
            mBeautyPt = new float[190];
            m_bghader = new BaseRectShaderFBO();
            m_bghader.setTextureStyle(1);
            // The second shader's init result becomes the return value.
            ret = m_bghader.init(1, m_width, m_height);
        }
        return ret;
    }

    public void setBeauty(boolean need) {
        m_bBeauty = need;
    }

    /**
     * Destroys any previous filter before building a new one from path. Every beauty render relies
     * on m_gpubeauty being non-null.
     */
    public int setBeautyConfig(String path, FaceDetectCb cb) {
        if (m_gpubeauty != null) {
            m_gpubeauty.onDestroy();
        }
        m_gpubeauty = new GPUImageFilterQhSoften(path);
        m_face_cb = cb;
        return 0;
    }


    public void setMeibai(float rate) {
        this.whiteLevel = rate;
        return;
    }

    private int priDrawBeauty(int cur_texture) {
        int ret = 0;
        if (m_bBeauty == true) {
            // The binding is saved because the filter is given its own target framebuffer, and the
            // old one is rebound afterwards.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0);
            GLES20.glViewport(0, 0, m_width, m_height);

            int fbo = super.getFBO().get_frame_buffer(0);
            m_gpubeauty.set_frame_buffer(fbo);

            // Face landmarks are passed only when detection succeeded
            float[] mPt = null;
            if (IsFaceDetectAvail() == true) {
                // Flattens the landmarks into x,y pairs; for example, point 3 lands at indices 6
                // and 7.
                for (int i = 0; i < mPointFace.length; i++) {
                    mBeautyPt[2 * i] = mPointFace[i].x;
                    mBeautyPt[2 * i + 1] = mPointFace[i].y;
                }
                mPt = mBeautyPt;
            }

            m_gpubeauty.onDraw(m_width / m_scaleDetect, m_height / m_scaleDetect, imgRotate, flipX, flipY, m_width, m_height,
                    cur_texture, mVertexArray, mTexCoordArray, mSTMatrix,
                    mPt, makeupMode, ratioLevel, softLevel, whiteLevel,
                    saturateLevel, contrastLevel, slLevel, xlLevel, sbLevel, eyeLevel, cubeLevel);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
            // Returns the parent's first framebuffer texture, which the filter drew into, instead
            // of rendering through the parent.
            ret = super.getFBO().get_tex_id(0);
        } else {

            // Without beauty, the parent renders the input using the stored matrix, and its result
            // texture is passed on.
            super.setTextureMat(mSTMatrix);
            ret = super.render(cur_texture);
        }

        return ret;
    }


    @Override
    public int render(int texture_id) {
        int cur_tex = priDrawBeauty(texture_id);

        // The flip matrix is set before every draw of the second shader.
        m_bghader.setVertexMat(BaseObj.VertexMatFlipY);
        int ret = m_bghader.render(cur_tex);
        return ret;
    }


    /**
     * Copies element by element. A matrix longer than 16 throws ArrayIndexOutOfBoundsException,
     * and a shorter one leaves the remaining entries unchanged.
     */
    @Override
    public void setTextureMat(float[] mat) {
        for (int i = 0; i < mat.length; i++) {
            mSTMatrix[i] = mat[i];
        }

    }


    @Override
    public int release() {
        // The filter, landmarks and second shader are released before the parent.
        if (m_gpubeauty != null) {
            m_gpubeauty.onDestroy();
            m_gpubeauty = null;
        }

        if (mPointFace != null) {
            for (int i = 0; i < 95; i++) {
                mPointFace[i] = null;
            }
            mPointFace = null;
        }

        if (m_bghader != null) {
            m_bghader.release();
            m_bghader = null;
        }
        super.release();

        return 0;
    }


}
