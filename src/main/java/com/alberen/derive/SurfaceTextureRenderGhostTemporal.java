/*
 * Builds a trailing ghost effect from the base render's SurfaceTexture frames, using a pool of
 * GHOST_CNT framebuffers. Each frame, drawFrameCache first copies the live texture through the OES
 * copy shader into a framebuffer taken from m_free_array (or recycled from m_used_array) and
 * pushes it onto m_used_array. Then drawDst either draws the live texture directly when the pulse
 * is idle, or redraws every cached framebuffer through the 2D copy shader with stepped alpha while
 * it runs. The pulse's onReset only raises m_isReset; the used framebuffers go back to the free
 * pool after the next cached draw. Shaders and pools are created on the first ready frame.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.PulsePeriod;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;
import com.utils.array.FBOItemArray;

public class SurfaceTextureRenderGhostTemporal extends SurfaceTextureBaseRender {
    private final static String TAG = "SurfaceTextureRenderGhostTemporal";
    /**
     * Sets both the number of pooled framebuffers and the alpha step 1/GHOST_CNT = 0.2 between
     * cached layers.
     */
    private static final int GHOST_CNT = 5;
    private int m_coord_style = 1;
    private int m_copy_style = 6;

    private ShaderShowGhostListen m_shader_cb_2d = null;
    private ShaderShowGhostListen m_shader_cb_oes = null;
    /**
     * Read by both callbacks as the "alpha" uniform; draw_oes_texture forces it to 1, and
     * drawDstFromCache changes it for each cached layer.
     */
    private float m_cur_alpha = 0;
    private float m_alpha_val = 0.2f;

    private CopyShaderEx m_copy_shader2D = null;
    private CopyShaderEx m_copy_shaderOES = null;
    private float[] mSTMatrix = new float[16];

    private int m_nSrcWidth = 0;
    private int m_nSrcHeight = 0;
    private boolean m_bIsUpdateTime = false;
    private int m_nCircle = 16;
    private int m_nLooper= 1;//周期循环次数

    private PulsePeriod m_pulse_proc = null;//脉冲处理类，控制周期，间隙，循环，响应等
    private FBOItemArray m_used_array = null;
    private FBOItemArray m_free_array = null;
    /**
     * Deferred reset request: set by the pulse callback and consumed by resetArray, which runs
     * only after the drawDstFromCache loop, so the used array does not change while that loop
     * reads it.
     */
    private boolean m_isReset = false;

    private PulsePeriod.pulse_listen m_pulse_listen
            = new PulsePeriod.pulse_listen() {
        @Override
        public void onReset() {
            m_isReset = true;
        }
    };

    class ShaderShowGhostListen implements ShaderCb {
        private final static String TAG = "ShaderListen";
        private int m_shaderStyle = 0;
        private String m_fragmentShader = "";
        private int mAlphaHandle = 0;

        /**
         * Only setFragementShader calls whose style equals this value change this callback's
         * shader: 1 for the 2D shader, 0 for the OES one.
         */
        public ShaderShowGhostListen(int style) {
            m_shaderStyle = style;
        }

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
            GLES20.glUniform1f(mAlphaHandle, getCurAlpha());
            int ret = GlUtil.checkGlError("mAlphaHandle");
            if (ret < 0)
                LogDebug.e(TAG, "mAlphaHandle err");
            else {
                // m_bIsUpdateTime is true only for the first cached layer drawn in
                // drawDstFromCache, so the pulse steps once per frame however many layers are
                // drawn.
                if (isUpdateTime()) {
                    getPulseProc().just();
                    getPulseProc().update();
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

        public void setFragementShader(int style, String shader) {
            if (style == this.m_shaderStyle)
                m_fragmentShader = shader;
        }
    }

    public SurfaceTextureRenderGhostTemporal(int style) {
        super(style);

        m_shader_cb_2d = new ShaderShowGhostListen(1);
        m_shader_cb_oes = new ShaderShowGhostListen(0);

        m_pulse_proc = new PulsePeriod(m_nCircle, m_nLooper);
        m_pulse_proc.setPulseCb(m_pulse_listen);
    }

    private int drawFrameCache(SurfaceTexture surface) {
        int nRet = 0;
        // A framebuffer is filled only while the pulse runs and reports that the cache should
        // update; otherwise this returns 0 and nothing is cached.
        if (getPulseProc().is_running() && getPulseProc().IsUpdateCache()) {
            // Takes a free framebuffer or, when none is free, reuses one from the used array, so
            // no new framebuffer is created here.
            FBOBaseRender item = get_fbo();
            // With both arrays empty there is nothing to draw into, and the whole frame fails with
            // -1.
            if (item == null)
                return -1;

            surface.getTransformMatrix(mSTMatrix);
            item.draw_bind_child();
            nRet = draw_oes_texture(surface);
            // On success, the framebuffer is tagged with the cached-frame counter m_idx and kept;
            // on failure, it goes back to the free pool so it is not lost.
            if (nRet >= 0) {
                item.set_magic(m_idx);
                item.draw_unbind_child();
                m_used_array.push(item);
                LogDebug.i(TAG, "drawFrameCache enter fbo idx " + m_idx);
            } else {
                item.draw_unbind_child();
                m_free_array.push(item);
            }
        }
        return nRet;
    }

    private int draw_oes_texture(SurfaceTexture surface) {
        // The live frame is always copied fully opaque, both into the cache and when drawn
        // directly.
        m_cur_alpha = 1.0f;
        surface.getTransformMatrix(mSTMatrix);
        m_copy_shaderOES.setTextureMat(mSTMatrix);
        int ret = m_copy_shaderOES.draw(getTextureId());
        return ret;
    }

    private int drawDstFromTexture(SurfaceTexture surface) {
        //输入一个新的画面 通过
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        //一画面内本次
        int ret = draw_oes_texture(surface);
        LogDebug.i(TAG, "drawDstFromTexture idx " + m_idx);
        return ret;
    }

    private int drawDstFromCache() {
        m_alpha_val = (float) 1 / GHOST_CNT;
        int size = 0;
        int ret = 0;

        int texid = 0;
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        size = m_used_array.getSize();
        LogDebug.e(TAG, "drawDstFromCache " + size + " idx " + m_idx);
        // Walks from the highest index down: the highest index is drawn first with alpha 1 and
        // each lower index 0.2 less, so with 5 items indices 4 to 0 get 1, 0.8, 0.6, 0.4 and 0.2.
        for (int i = size - 1; i >= 0; i--) {
            m_cur_alpha = 1 - (size - 1 - i) * m_alpha_val;
            // Only the first layer drawn lets the callback step the pulse.
            m_bIsUpdateTime = (i == (size - 1));

            FBOBaseRender process = m_used_array.get(i);
            if (process == null) {
                LogDebug.e(TAG, "drawDstFromCache err item null used size " + size + " i " + i);
                return -1;
            }
            int magic = process.get_magic();
            texid = process.getTextureId();
            LogDebug.i(TAG, "drawDstFromCache get magic idx " + magic + " m_cur_alpha " + m_cur_alpha
                    + " texture id " + texid + " array idx " + i + " m_cur_alpha " + m_cur_alpha
                    + " m_bIsUpdateTime " + m_bIsUpdateTime);
            ret = m_copy_shader2D.draw(texid);

            // A failed draw stops the loop, but the flag below is still cleared and a pending
            // reset still applied.
            if (ret < 0)
                break;
        }

        // Cleared so the OES draw in the next frame's drawFrameCache does not step the pulse.
        m_bIsUpdateTime = false;
        resetArray();
        return ret;
    }

    /**
     * Acts only after the pulse's onReset, moving every used framebuffer back to the free pool so
     * the next pulse starts with an empty history.
     */
    private void resetArray() {
        if (!m_isReset)
            return;
        m_isReset = false;

        // The pools are absent before init_shader succeeds and after release_child.
        if (null == m_free_array || null == m_used_array)
            return;

        int index = 0;
        int size = m_used_array.getSize();
        while (index < size) {
            m_free_array.push(m_used_array.pop());
            index++;
        }
        LogDebug.i(TAG, "reset size " + size);
    }

    public int drawDst(SurfaceTexture surface) {
        int ret = 0;
        // While the pulse runs, the output consists only of cached layers, which include this
        // frame whenever drawFrameCache cached it.
        if (getPulseProc().is_running()) {
            ret = drawDstFromCache();
        } else {
            ret = drawDstFromTexture(surface);
        }
        return ret;
    }

    private boolean isUpdateTime() {
        return m_bIsUpdateTime;
    }

    private float getCurAlpha() {
        return m_cur_alpha;
    }

    private PulsePeriod getPulseProc() {
        return m_pulse_proc;
    }

    private FBOBaseRender get_fbo() {
        FBOBaseRender ret = null;
        if (!m_free_array.isEmpty())
            ret = m_free_array.pop();
        else
            ret = m_used_array.pop();
        return ret;
    }

    private int init_shader() {
        int nRet = 0;
        // If either shader is missing, both are rebuilt; a failed init leaves objects that
        // drawDst_child releases before the next retry.
        if (null == m_copy_shader2D || null == m_copy_shaderOES) {
            m_copy_shader2D = new CopyShaderEx(m_coord_style);
            m_copy_shader2D.setShaderListener(m_shader_cb_2d);
            // The first init argument is 1 for the shader drawing framebuffer textures and 0 for
            // the one drawing getTextureId().
            nRet = m_copy_shader2D.init(1, m_copy_style);
            if (nRet >= 0) {
                m_copy_shaderOES = new CopyShaderEx(m_coord_style);
                m_copy_shaderOES.setShaderListener(m_shader_cb_oes);
                nRet = m_copy_shaderOES.init(0, m_copy_style);
                if (nRet >= 0) {
                    m_used_array = new FBOItemArray();

                    m_free_array = new FBOItemArray();
                    // The pool is sized from the source size stored by setSearchScale; if that was
                    // never called, 0 and 0 are passed, and later calls do not resize an existing
                    // pool.
                    m_free_array.init(GHOST_CNT, m_nSrcWidth, m_nSrcHeight);
                }
            }
        }
        return nRet;
    }

    /**
     * Counts frames for which the cache check passed; it is used only as the tag on cached
     * framebuffers and in log output.
     */
    private int m_idx = 0;

    @Override
    public int drawDst_child() {
        int nRet = 0;
        if (IsFrameReady() == false)
            return nRet;

        nRet = init_shader();
        if (nRet < 0) {
            LogDebug.e(TAG, "init_shader err");
            if (m_copy_shader2D != null) {
                m_copy_shader2D.release();
                m_copy_shader2D = null;
            }
            if (m_copy_shaderOES != null) {
                m_copy_shaderOES.release();
                m_copy_shaderOES = null;
            }
            return nRet;
        }

        SurfaceTexture surface = super.getSurfaceTexture();
        if (surface == null)
            return -1;

        // Caching comes before drawing so that a frame cached now is already part of this frame's
        // output.
        LogDebug.i(TAG, "begine draw idx " + m_idx);
        //拷贝到空闲缓存
        nRet = drawFrameCache(surface);
        if (nRet < 0) {
            LogDebug.e(TAG, "drawFrameCache err");
            return nRet;
        }

        nRet = drawDst(surface);
        if (nRet < 0) {
            LogDebug.e(TAG, "drawDst err");
            return nRet;
        }

        // m_idx advances only on frames the cache check allows, matching the tags given in
        // drawFrameCache.
        if (getPulseProc().IsUpdateCache())
            m_idx++;
        return nRet;
    }

    @Override
    public void release_child() {
        // The pools are released before the shaders and the base state.
        if (m_used_array != null) {
            m_used_array.release();
            m_used_array = null;
        }

        if (m_free_array != null) {
            m_free_array.release();
            m_free_array = null;
        }

        if (m_copy_shader2D != null) {
            m_copy_shader2D.release();
            m_copy_shader2D = null;
        }

        if (m_copy_shaderOES != null) {
            m_copy_shaderOES.release();
            m_copy_shaderOES = null;
        }

        super.release_child();
    }

    /**
     * The style picks which callback accepts the shader: 1 reaches the 2D callback, 0 the OES one,
     * and other values change neither.
     */
    public void setFragementShader(int style, String shader) {
        if (m_shader_cb_2d != null)
            m_shader_cb_2d.setFragementShader(style, shader);

        if (m_shader_cb_oes != null)
            m_shader_cb_oes.setFragementShader(style, shader);
    }

    public void setIsUpdate(boolean bIsUpdate) {
        getPulseProc().setIsUpdate(bIsUpdate);
    }

    public void setSearchScale(int src_w, int src_h, int dst_w, int dst_h, int rotate) {
        this.m_nSrcWidth = src_w;
        this.m_nSrcHeight = src_h;
    }

    public void set_pluse() {
        getPulseProc().set_pluse();
    }
}
