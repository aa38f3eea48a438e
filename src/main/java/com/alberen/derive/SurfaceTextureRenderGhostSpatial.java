/*
 * Draws the base render's SurfaceTexture frame into the destination viewport through one copy
 * shader, fading it with an "alpha" uniform that follows a pulse counter. Each drawDst_child call
 * reads the pulse time, turns it into an alpha and records whether the pulse is running. During
 * the draw, the shader callback uploads that alpha and, while the pulse runs, calls just and
 * update on the same PulsePeriod, so timing advances once per drawn frame.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.PulsePeriod;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class SurfaceTextureRenderGhostSpatial extends SurfaceTextureBaseRender {
    private final static String TAG = "SurfaceTextureRenderGhostSpatial";
    private static final int SHADER_STYLE = 0;
    private static final int GHOST_CNT = 3;
    private int m_coord_style = 1;
    private int m_copy_style = 1;

    private ShaderShowGhostListen m_shader_cb = null;
    /**
     * Written by drawDst_child right before each draw and read by the callback, which uploads it
     * as the "alpha" uniform.
     */
    private float m_cur_alpha = 1;

    private CopyShaderEx m_copy_shader = null;
    private float[] mSTMatrix = new float[16];

    private int m_nSrcWidth = 0;
    private int m_nSrcHeight = 0;
    private boolean m_bIsUpdateTime = false;
    private int m_nCircle = 64;
    private int m_nLooper= 1;//周期循环一次

    /**
     * Field initializers run in order, so this sees m_nCircle 64 and m_nLooper 1; changing those
     * fields later does not affect this pulse.
     */
    private PulsePeriod m_pulse_proc = new PulsePeriod(m_nCircle, m_nLooper);//脉冲处理类，控制周期，间隙，循环，响应等

    public SurfaceTextureRenderGhostSpatial(int style) {
        super(style);

        m_shader_cb = new ShaderShowGhostListen();
    }

    class ShaderShowGhostListen implements ShaderCb {
        private final static String TAG = "ShaderListen";
        private String m_fragmentShader = "";
        private int mAlphaHandle = 0;

        @Override
        public String getVertexShader() {
            return "";
        }

        @Override
        public String getFragmentShader(int style) {
            return m_fragmentShader;
        }

        @Override
        public int set_additional_parame() {
            GLES20.glUniform1f(mAlphaHandle, m_cur_alpha);
            int ret = GlUtil.checkGlError("mAlphaHandle");
            if (ret < 0)
                LogDebug.e(TAG, "mAlphaHandle err");
            else {
                // The pulse steps only when the alpha upload raised no GL error and drawDst_child
                // found the pulse running.
                if (isUpdateTime()) {
                    m_pulse_proc.just();
                    m_pulse_proc.update();
                }
            }
            return ret;
        }

        @Override
        public int init_additional_parame(int program) {
            mAlphaHandle = GLES20.glGetUniformLocation(program, "alpha");
            return GlUtil.checkGlError("mAlphaHandle err");
        }

        @Override
        public int draw_end() {
            return 0;
        }

        public void setFragementShader(String shader) {
            m_fragmentShader = shader;
        }
    }

    private boolean isUpdateTime() {
        return m_bIsUpdateTime;
    }

    private PulsePeriod getPulseProc() {
        return m_pulse_proc;
    }

    /**
     * Builds the shader only on first use; a failed init leaves m_copy_shader set, so
     * drawDst_child releases and clears it to make the next frame retry.
     */
    private int init_shader() {
        int nRet = 0;
        if (null == m_copy_shader) {
            m_copy_shader = new CopyShaderEx(m_coord_style);
            m_copy_shader.setShaderListener(m_shader_cb);
            nRet = m_copy_shader.init(0, m_copy_style);
        }
        return nRet;
    }

    @Override
    public int drawDst_child() {
        int nRet = 0;
        if (IsFrameReady() == false)
            return nRet;

        nRet = init_shader();
        if (nRet < 0) {
            LogDebug.e(TAG, "init_shader err");
            if (m_copy_shader != null) {
                m_copy_shader.release();
                m_copy_shader = null;
            }
            return nRet;
        }

        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

        //一画面内本次
        SurfaceTexture surface = super.getSurfaceTexture();
        if (surface == null)
            return -1;

        //set alpha and update time
        if (getPulseProc().is_running()) {
            // Must be set before the draw below, because the callback reads it from inside
            // m_copy_shader.draw.
            this.m_bIsUpdateTime = true;

            int cur_time = getPulseProc().get_time();
            // Alpha rises and then falls over the 64-step cycle, peaking at 0.1: time 0 gives
            // 0.1*1/32 = 0.003125, times 31 and 32 both give 0.1, and time 40 gives 0.1*24/32 =
            // 0.075.
            int base_time = this.m_nCircle/2;
            if (cur_time < base_time)
                cur_time++;
            else
                cur_time = this.m_nCircle - cur_time;

            m_cur_alpha = 0.1f*cur_time/base_time;

        } else {
            // With the pulse stopped, the frame is drawn with alpha 0 and the callback does not
            // step the pulse.
            this.m_bIsUpdateTime = false;
            m_cur_alpha = 0.00000f;
        }

        surface.getTransformMatrix(mSTMatrix);
        m_copy_shader.setTextureMat(mSTMatrix);
        nRet = m_copy_shader.draw(getTextureId());
        return nRet;
    }

    @Override
    public void release_child() {
        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
        super.release_child();
    }

    /***********************param input**********************/
    public void setFragementShader(String shader) {
        if (m_shader_cb != null)
            m_shader_cb.setFragementShader(shader);
    }

    public void setIsUpdate(boolean bIsUpdate) {
        getPulseProc().setIsUpdate(bIsUpdate);
    }

    /**
     * Only the source size is kept; destination size and rotation are ignored.
     */
    public void setSearchScale(int src_w, int src_h, int dst_w, int dst_h, int rotate) {
        this.m_nSrcWidth = src_w;
        this.m_nSrcHeight = src_h;
    }

    public void set_pluse() {
        getPulseProc().set_pluse();
    }
}
