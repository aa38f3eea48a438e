/*
 * Draws the base class's framebuffer texture with a horizontal offset that rises and falls over
 * time. In drawDst_child a CopyShaderEx is built on first use with a ShaderDizzyListen callback.
 * That callback supplies the fragment shader given to setFragementShader and sets the "transx"
 * uniform. Each draw, while the PulsePeriod is running, its time is turned into a triangle-wave
 * offset. After the uniform is set, the callback steps the pulse forward. The constructor also
 * passes the same callback to the base class.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.PulsePeriod;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class FBORenderDizzy extends FBOBaseRender {
    private static final String TAG = "FBORenderDizzy";
    /**
     * Length of one pulse cycle; half of it, 32, is both the peak step and the divisor of the
     * offset.
     */
    private static final int m_nCircle = 64;
    private static final int m_nLooper = 1;
    private ShaderDizzyListen m_shader_cb = null;
    private static final int m_copy_style = 1;
    private static final int m_coord_style = 1;
    private CopyShaderEx m_copy_shader = null;
    private boolean m_bIsUpdateTime = false;
    private PulsePeriod m_pulse_proc = new PulsePeriod(m_nCircle, m_nLooper);
    private static final int SHADER_STYLE = 1;

    public FBORenderDizzy() {
        super(m_copy_style);
        m_shader_cb = new ShaderDizzyListen();
        super.setShaderListener(m_shader_cb);
    }

    private int init_shader() {
        int err = 0;
        if (m_copy_shader == null) {
            m_copy_shader = new CopyShaderEx(m_coord_style);
            m_copy_shader.setShaderListener(m_shader_cb);
            err = m_copy_shader.init(SHADER_STYLE, m_copy_style);
        }
        return err;
    }

    @Override
    public int drawDst_child() {
        // On an init error the shader is freed so the next draw builds it again.
        int err = init_shader();
        if (err < 0) {
            LogDebug.e(TAG, "init_shader err");
            if (m_copy_shader != null) {
                m_copy_shader.release();
                m_copy_shader = null;
            }
            return err;
        }

        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        if (m_pulse_proc.is_running()) {
            m_bIsUpdateTime = true;
            int t = m_pulse_proc.get_time();
            // Turns the time into a triangle wave. For times 0 to 63, t below 32 becomes t+1 and
            // the rest become 64-t. So 0 gives 1 (offset 1*0.1/32 = 0.003125), 31 and 32 both give
            // 32 (offset 0.1), and 63 gives 1 again.
            if (t < m_nCircle / 2)
                t += 1;
            else
                t = m_nCircle - t;
            m_shader_cb.setTransX(t * 0.1F / (m_nCircle / 2));
        } else {
            // A stopped pulse draws with zero offset, and the flag stops the callback from
            // advancing time.
            m_bIsUpdateTime = false;
            m_shader_cb.setTransX(0.0f);
        }

        // Draws the base framebuffer texture, so setFBOWH must have been called on the base first.
        return m_copy_shader.draw(getTextureId());
    }

    @Override
    public void release_child() {
        // Frees this class's own shader first, then lets the base free its framebuffer and shader.
        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
        super.release_child();
    }

    public void setFragementShader(String shaderSrc) {
        if (m_shader_cb != null) {
            m_shader_cb.setFragementShader(shaderSrc);
        }
    }

    /**
     * Passes straight to the PulsePeriod; set_pluse below does the same.
     */
    public void setIsUpdate(boolean enable) {
        m_pulse_proc.setIsUpdate(enable);
    }

    public void set_pluse() {
        m_pulse_proc.set_pluse();
    }

    /**
     * Shader callback that provides the fragment source and sets the "transx" uniform from the
     * offset stored by drawDst_child.
     */
    class ShaderDizzyListen implements ShaderCb {
        private final static String TAG = "ShaderListen";
        /**
         * Returned by getFragmentShader for every style; empty until setFragementShader is called.
         */
        private String m_fragmentShader = "";
        private int mTransXHandle = 0;
        private float m_transx = 0.0f;

        @Override
        public String getFragmentShader(int style) {
            return m_fragmentShader;
        }

        @Override
        public String getVertexShader() {
            return "";
        }

        @Override
        public int init_additional_parame(int program) {
            // Looks up the uniform location for the given program and returns the GL error check
            // result.
            mTransXHandle = GLES20.glGetUniformLocation(program, "transx");
            return GlUtil.checkGlError("mTransXHandle err");
        }

        @Override
        public int set_additional_parame() {
            int err = 0;
            GLES20.glUniform1f(mTransXHandle, getTransX());
            err = GlUtil.checkGlError("mTransXHandle");
            if (err < 0) {
                LogDebug.e(TAG, "mTransXHandle err");
            } else if (m_bIsUpdateTime) {
                m_pulse_proc.just();
                m_pulse_proc.update();
            }

            return err;
        }

        @Override
        public int draw_end() {
            return 0;
        }

        public void setFragementShader(String fragmentShader) {
            m_fragmentShader = fragmentShader;
        }

        public void setTransX(float transx) {
            m_transx = transx;
        }

        private float getTransX() {
            return m_transx;
        }
    }
}
