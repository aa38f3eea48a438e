/*
 * Drives a one-shot edge-glow pulse for a shader program. set_pluse starts a run, and each
 * set_additional_parame call uploads the view size, glow color, search scale, an edge flag and a
 * time value. The state lives in m_state and m_time. The edge flag is computed before the time, so
 * a run ends on the call after the time reaches the cycle length. Time advances only while
 * setIsUpdate(true) is in effect; without it, a run holds the flag at 1 and the time at 0.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

class ShaderEdgeGlowListen implements ShaderCb {
    private static final String TAG = "ShaderListen";
    private String m_vertexShader = "";
    private String m_fragmentShader = "";
    private int mWidthHandle = 0;
    private int mHeightHandle = 0;
    private int mTimeHandle = 0;
    private int mIsEdgeHandle = 0;
    private int mColorHandle = 0;
    private int mSearchScaleHandle = 0;
    /**
     * These three values are zero until setSearchScale receives positive sizes.
     */
    private float mSearchScale = 0.f;
    private float mViewWidth = 0.f;
    private float mViewHeight = 0.f;
    private float m_color = 0.f;
    /**
     * Decides whether get_time advances m_time by internal_time on each call.
     */
    private boolean m_bIsUpdate = false;

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUN = 1;
    private int m_state = 0;
    private static final int internal_time = 1;
    private static final int circle_cnt = 8;
    private static final int m_nCircle = 8;
    private static final int m_nLooper = 1;
    /**
     * Counts upload calls since the run began; while running it stays below m_nCircle, because
     * just_edge resets it at that point.
     */
    private float m_time = 0.f;

    private float get_time(){
        if(!is_running()){
            return 0.f;
        }

        // Returns the value before the increment, so the first call of a run uploads 0.
        float ret = m_time % m_nCircle;
        if(m_bIsUpdate){
            m_time += internal_time;
        }
        return ret;
    }

    private boolean is_running(){
        if(STATE_RUN == m_state){
            return true;
        } else {
            return false;
        }
    }

    private float just_edge(){
        // Reaching m_nCircle ends the run here. The state goes idle and the time returns to 0,
        // which also makes get_time return 0 on the same call.
        if(is_running() && m_time < m_nCircle) {
            return 1.f;
        } else {
            reset_end();
            return 0.f;
        }
    }

    private void reset_begin(){
        m_state = STATE_RUN;
        m_time = 0.f;
    }

    private void reset_end(){
        m_state = STATE_IDLE;
        m_time = 0.f;
    }

    @Override
    public String getFragmentShader(int shader_type) {
        return m_fragmentShader;
    }

    @Override
    public String getVertexShader() {
        return m_vertexShader;
    }

    @Override
    public int init_additional_parame(int program) {
        // Each uniform is looked up only after the previous GL check returned non-negative, and
        // the first failure code is returned; later handles keep 0.
        mWidthHandle = GLES20.glGetUniformLocation(program, "width");
        int ret = GlUtil.checkGlError("mWidthHandle err");
        if(ret >= 0) {
            mHeightHandle = GLES20.glGetUniformLocation(program, "height");
            ret = GlUtil.checkGlError("mHeightHandle err");
            if(ret >= 0) {
                mTimeHandle = GLES20.glGetUniformLocation(program, "iGlobalTime");
                ret = GlUtil.checkGlError("mTimeHandle err");
                if(ret >= 0) {
                    mIsEdgeHandle = GLES20.glGetUniformLocation(program, "isEdge");
                    ret = GlUtil.checkGlError("mIsEdgeHandle err");
                    if(ret >= 0) {
                        mColorHandle = GLES20.glGetUniformLocation(program, "glowcolor");
                        ret = GlUtil.checkGlError("mColorHandle err");
                        if(ret >= 0) {
                            mSearchScaleHandle = GLES20.glGetUniformLocation(program, "searchscale");
                            ret = GlUtil.checkGlError("mSearchScaleHandle err");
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

    public void setVertexShader(String shader){
        m_vertexShader = shader;
    }

    public void setSearchScale(int vframe_width, int vframe_height, int view_width, int view_height, int trans_degree){
        if(vframe_width > 0 && vframe_height > 0 && view_width > 0 && view_height > 0){
            mViewWidth = view_width;
            mViewHeight = view_height;

            // Quarter-turn rotations swap the uploaded width and height; the ratios below still
            // use the unswapped view sizes.
            if(trans_degree == 90 || trans_degree == 270){
                mViewWidth = view_height;
                mViewHeight = view_width;
            }

            // For example, frame 540x960 and view 1080x1920 make both ratios 2, so mSearchScale is
            // 4.
            float wrate = (float)view_width/(float)vframe_width;
            float hrate = (float)view_height/(float)vframe_height;
            float rate = wrate > hrate ? wrate : hrate;  //get the larger
            mSearchScale = rate * 2.f;  //算法放大了两倍
            if(mSearchScale == 0.f){
                mSearchScale = 1.f;
                LogDebug.i(TAG, "searchScale is 0.f, change to 1.f");
            }

            LogDebug.e(TAG, "mSearchScale " + mSearchScale + " srcw " + vframe_width + " srch " + vframe_height + " dstw "+ view_width + " dsth " + view_height + " rotate " + trans_degree);
        } else {
            LogDebug.e(TAG, "input param err w " + view_width + " h " + view_height);
        }
    }

    public void setGlowColor(float color){
        m_color = color;
    }

    /**
     * Unless this is set to true, a running pulse never advances past time 0.
     */
    public void setIsUpdate(boolean bIsUpdate){
        m_bIsUpdate = bIsUpdate;
    }

    @Override
    public int set_additional_parame() {
        GLES20.glUniform1f(mWidthHandle, mViewWidth);
        int ret = GlUtil.checkGlError("mWidthHandle");
        if(ret >= 0) {
            GLES20.glUniform1f(mHeightHandle, mViewHeight);
            ret = GlUtil.checkGlError("mHeightHandle");
            if(ret >= 0) {
                // just_edge must run before get_time. With updates on, the calls after set_pluse
                // upload isEdge 1 with times 0 through 7. The ninth call finds m_time at 8,
                // resets, and uploads isEdge 0 and time 0.
                GLES20.glUniform1f(mIsEdgeHandle, just_edge());
                ret = GlUtil.checkGlError("mIsEdgeHandle");
                if(ret >= 0) {
                    GLES20.glUniform1f(mColorHandle, m_color);
                    ret = GlUtil.checkGlError("mColorHandle");
                    if(ret >= 0) {
                        GLES20.glUniform1f(mSearchScaleHandle, mSearchScale);
                        ret = GlUtil.checkGlError("mSearchScaleHandle");
                        if(ret >= 0) {
                            GLES20.glUniform1f(mTimeHandle, get_time());
                            ret = GlUtil.checkGlError("mTimeHandle");
                        }
                    }
                }
            }
        } else {
            // Only a failed width upload is logged; later failures just return their code.
            LogDebug.e(TAG, "mWidthHandle err");
        }
        return ret;
    }

    /**
     * Starts a run from time 0 and returns 0 when idle; while a run is active it leaves the state
     * alone and returns 3.
     */
    public int set_pluse(){
        int ret = 0;
        if(STATE_RUN == m_state){
            LogDebug.i(TAG, "this state is run, return direct");
            ret = 3;
        } else {
            reset_begin();
        }
        return ret;
    }

}
