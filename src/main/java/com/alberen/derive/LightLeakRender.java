/*
 * Renders a two-texture light-leak pass into the destination viewport through a LightLeakShader,
 * and feeds that shader its fragment source and six float uniforms through the inner ShaderListen
 * callback. The tuning setters on the outer class forward to the callback, which only stores
 * values. The stored values are uploaded whenever set_additional_parame runs, and uniform
 * locations are looked up per program in init_additional_parame. create must succeed before
 * drawDst_child is called, and release_child ends that window.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.LightLeakShader;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class LightLeakRender extends RenderObj {
    private static final String TAG = "LightLeakRender";
    /**
     * Created in create and cleared in release_child; drawDst_child dereferences it, so drawing is
     * only valid between a successful create and release.
     */
    private LightLeakShader m_shader = null;
    /**
     * Texture names drawn by drawDst_child; both stay 0 until setTextureId is called.
     */
    private int m_ImgId = 0;
    private int m_MaskId = 0;
    /**
     * Built in the constructor and never replaced, so the setter null checks always pass, and
     * values set before create are kept for the shader built later.
     */
    private ShaderListen m_shader_cb = null;
    /**
     * Coordinate style handed to the LightLeakShader constructor; it is fixed at 1.
     */
    private int m_coord_style = 1;

    public LightLeakRender() {
        m_shader_cb = new ShaderListen();
    }

    @Override
    public int create(int coord_stype) {
        // The shader is only built when the base setup returns a non-negative code; otherwise that
        // code is returned unchanged.
        int ret = super.create(coord_stype);
        if(ret >= 0){
            m_shader = new LightLeakShader(m_coord_style);
            // Attaching the callback before init makes the fragment source and uniform lookup in
            // ShaderListen available while the shader initialises.
            m_shader.setShaderListener(m_shader_cb);
            ret = m_shader.init();
        }
        return ret;
    }

    @Override
    public int drawDst_child(){
        // Limits output to the destination rectangle kept by the base class, then draws both
        // textures and passes the shader's return code back.
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        return m_shader.draw(m_ImgId, m_MaskId);
    }

    @Override
    public void release_child() {
        if(m_shader != null){
            m_shader.release();
            // Nulling the reference makes a second release a no-op.
            m_shader = null;
        }
    }

    /**
     * Only stores the ids; they take effect on the next drawDst_child.
     */
    public void setTextureId(int img_id, int mask_id){
        m_ImgId = img_id;
        m_MaskId = mask_id;
    }

    public void setFragementShader(String shader){
        if(m_shader_cb != null){
            m_shader_cb.setFragementShader(shader);
        }
    }

    /**
     * Forwards to the callback, which ignores non-positive sizes and keeps its previous values in
     * that case.
     */
    public void setSearchScale(int vframe_width, int vframe_height, int view_width, int view_height, int transdegree){
        if(m_shader_cb != null){
            m_shader_cb.setSearchScale(vframe_width, vframe_height, view_width, view_height, transdegree);
        }
    }

    public void setSearchRange(float range){
        if(m_shader_cb != null){
            m_shader_cb.setSearchRange(range);
        }
    }

    public void setEdgeThres(float thres){
        if(m_shader_cb != null){
            m_shader_cb.setEdgeThres(thres);
        }
    }

    public void setColorFlag(float flag){
        if(m_shader_cb != null){
            m_shader_cb.setColorFlag(flag);
        }
    }

    /**
     * Holds the fragment source and the uniform values for the light-leak program, looks up the
     * uniform locations for a program, and uploads all six floats when asked.
     */
    class ShaderListen implements ShaderCb {
        private String m_fragmentShader = "";
        /**
         * Defaults for the width and height uniforms, used until setSearchScale receives valid
         * sizes.
         */
        private float mViewWidth = 1080.f;
        private float mViewHeight = 1857.f;
        private float searchRange = 20.0f;
        private float searchStep = 2.f;  //算法放大了两倍
        private float edgeThres = 0.2f;
        private float colorFlag = 1.f;
        /**
         * Uniform locations; each stays 0 if an earlier lookup in init_additional_parame fails.
         */
        private int mWidthHandle = 0;
        private int mHeightHandle = 0;
        private int mSearchRangeHandle = 0;
        private int mSearchStepHandle = 0;
        private int mEdgeThresHandle = 0;
        private int mColorHandle = 0;
        public ShaderListen(){
        }

        @Override
        public String getFragmentShader(int shader_type) {
            return m_fragmentShader;
        }

        @Override
        public String getVertexShader() {
            return "";
        }

        @Override
        public int init_additional_parame(int program) {
            // Each lookup runs only if the previous GL check returned non-negative, so the first
            // failure ends the chain and its code is returned. glGetUniformLocation yields -1 for
            // a name the program lacks without raising a GL error, and glUniform1f ignores
            // location -1.
            mWidthHandle = GLES20.glGetUniformLocation(program, "width");
            int ret = GlUtil.checkGlError("mWidthHandle err");
            if(ret >= 0) {
                mHeightHandle = GLES20.glGetUniformLocation(program, "height");
                ret = GlUtil.checkGlError("mHeightHandle err");
                if(ret >= 0) {
                    mSearchRangeHandle = GLES20.glGetUniformLocation(program, "searchRange");
                    ret = GlUtil.checkGlError("mSearchRangeHandle err");
                    if(ret >= 0) {
                        mSearchStepHandle = GLES20.glGetUniformLocation(program, "searchStep");
                        ret = GlUtil.checkGlError("mSearchStepHandle err");
                        if(ret >= 0) {
                            mEdgeThresHandle = GLES20.glGetUniformLocation(program, "edgeThres");
                            ret = GlUtil.checkGlError("mEdgeThresHandle err");
                            if(ret >= 0) {
                                mColorHandle = GLES20.glGetUniformLocation(program, "colorFlag");
                                ret = GlUtil.checkGlError("mColorHandle err");
                            }
                        }
                    }
                }
            }

            return ret;
        }

        @Override
        public int draw_end() {
            return 0;
        }

        public void setFragementShader(String shader){
            m_fragmentShader = shader;
        }

        public void setSearchScale(int vframe_width, int vframe_height, int view_width, int view_height, int trans_degree){
            // All four sizes must be positive; otherwise only an error is logged, and the previous
            // width, height and step stay in place.
            if(vframe_width > 0 && vframe_height > 0 && view_width > 0 && view_height > 0){
                mViewWidth = view_width;
                mViewHeight = view_height;

                // For a quarter-turn rotation the width and height uniforms are swapped; the
                // ratios below still use the unswapped view sizes.
                if(trans_degree == 90 || trans_degree == 270){
                    mViewWidth = view_height;
                    mViewHeight = view_width;
                }

                // The step is twice the larger of the two view-to-frame ratios. For example, frame
                // 720x1280 and view 1080x1857 give wrate 1.5 and hrate about 1.45, so rate is 1.5
                // and searchStep is 3.
                float wrate = (float)view_width/(float)vframe_width;
                float hrate = (float)view_height/(float)vframe_height;
                float rate = wrate > hrate ? wrate : hrate;
                searchStep = rate * 2.f;  //算法放大了两倍
                if(searchStep == 0.f){
                    searchStep = 2.f;
                    LogDebug.i(TAG, "searchScale is 0.f, change to 2.f");
                }

                LogDebug.e(TAG, "mSearchScale " + searchStep + " srcw " + vframe_width + " srch " + vframe_height + " dstw "+ view_width + " dsth " + view_height + " rotate " + trans_degree);
            } else {
                LogDebug.e(TAG, "input param err w " + view_width + " h " + view_height);
            }
        }

        /**
         * These setters only store the value; it reaches the GPU on the next
         * set_additional_parame.
         */
        public void setSearchRange(float range){
            searchRange = range;
        }

        public void setEdgeThres(float thres){
            edgeThres = thres;
        }

        public void setColorFlag(float flag){
            colorFlag = flag;
        }

        @Override
        public int set_additional_parame() {
            // Uploads in the same order as the lookups and stops at the first GL error.
            // glUniform1f writes to whichever program is current when this runs.
            GLES20.glUniform1f(mWidthHandle, mViewWidth);
            int ret = GlUtil.checkGlError("mWidthHandle");
            if(ret >= 0) {
                GLES20.glUniform1f(mHeightHandle, mViewHeight);
                ret = GlUtil.checkGlError("mHeightHandle");
                if(ret >= 0) {
                    GLES20.glUniform1f(mSearchRangeHandle, searchRange);
                    ret = GlUtil.checkGlError("mSearchRangeHandle");
                    if(ret >= 0) {
                        GLES20.glUniform1f(mSearchStepHandle, searchStep);
                        ret = GlUtil.checkGlError("mSearchStepHandle");
                        if(ret >= 0) {
                            GLES20.glUniform1f(mEdgeThresHandle, edgeThres);
                            ret = GlUtil.checkGlError("mEdgeThresHandle");
                            if(ret >= 0) {
                                GLES20.glUniform1f(mColorHandle, colorFlag);
                                ret = GlUtil.checkGlError("mColorHandle");
                            }
                        }
                    }
                }
            }

            // The summary is logged only after all six uploads have succeeded.
            if(ret >= 0) {
                LogDebug.i(TAG, "this " + this.hashCode() +  " set param w " + mViewWidth + " h " + mViewHeight + " range " + searchRange + " step " + searchStep + " thres " + edgeThres);
            }
            return ret;
        }
    }
}
