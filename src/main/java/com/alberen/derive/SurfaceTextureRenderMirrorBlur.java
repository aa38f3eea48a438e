/*
 * Feeds a blur fragment shader, registered with the base render through setShaderListener, with
 * the view size and a short timed blur pulse. set_pluse switches an idle/run state machine to
 * running with time 0. Each set_additional_parame call then uploads width, height, isBlur and
 * iGlobalTime, and afterwards advances time by 1 if setIsUpdate(true) was given. Once time reaches
 * 8, the next upload turns the blur off and returns to idle, so a pulse lasts eight updating
 * draws. The outer setters only forward to the single callback.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class SurfaceTextureRenderMirrorBlur extends SurfaceTextureBaseRender {
    private final static String TAG = "SurfaceTextureRenderMirrorBlur";
    private ShaderMirrorBlurListen m_shader_cb = null;

    public SurfaceTextureRenderMirrorBlur(int style) {
        super(style);

        m_shader_cb = new ShaderMirrorBlurListen();
        setShaderListener(m_shader_cb);
    }

    class ShaderMirrorBlurListen implements ShaderCb {
        private final static String TAG = "ShaderListen";
        private final static int circle_cnt = 8;
        private final static int m_nCircle = 8; //周期个数
        private final static int m_nLooper = 1; //循环次数
        private String m_vertexShader = "";
        private String m_fragmentShader = "";

        private int mWidthHandle = 0;
        private int mHeightHandle = 0;
        private int mTimeHandle = 0;
        private int mIsBlurHandle = 0;

        private float mViewWidth = 0.0f;
        private float mViewHeight = 0.0f;
        /**
         * While this is false, time does not advance, so a started pulse keeps blurring until
         * updates resume.
         */
        private boolean m_bIsUpdate = false;
        private final static int STATE_IDLE = 0;    //空闲
        private final static int STATE_RUN = 1;     //运行
        private int m_state = STATE_IDLE;  //当前状态

        /**
         * Counts updating draws since set_pluse; only updateEnd increments it, and reset_begin and
         * reset_end zero it.
         */
        private float m_time = 0;                   //运行的时间
        private final static int internal_time = 1; //时间步长

        @Override
        public String getVertexShader() {
            return m_vertexShader;
        }

        @Override
        public String getFragmentShader(int style) {
            return m_fragmentShader;
        }

        @Override
        public int set_additional_parame() {
            int ret = 0;
            GLES20.glUniform1f(mWidthHandle, mViewWidth);
            ret = GlUtil.checkGlError("mWidthHandle");
            if (ret < 0) {
                LogDebug.e(TAG, "mWidthHandle err");
                return ret;
            }

            GLES20.glUniform1f(mHeightHandle, mViewHeight);
            ret = GlUtil.checkGlError("mHeightHandle");
            if (ret < 0)
                return ret;

            // just_blur must run before get_time: once it ends the pulse, get_time sees idle and
            // sends 0 instead of the stale time.
            float isBlur = just_blur();
            GLES20.glUniform1f(mIsBlurHandle, isBlur);
            ret = GlUtil.checkGlError("mIsBlurHandle");
            if (ret < 0)
                return ret;

            float time = get_time();
            GLES20.glUniform1f(mTimeHandle, time);
            ret = GlUtil.checkGlError("mTimeHandle");
            if (ret < 0)
                return ret;
            LogDebug.i(TAG,"isBlur " + isBlur + " time " + time);

            // Traced after set_pluse with updates on: draws 1 to 8 send isBlur 1 with times 0 to
            // 7, and the ninth sends isBlur 0 with time 0 and leaves the state idle.
            updateEnd();
            return ret;
        }

        @Override
        public int init_additional_parame(int program) {
            // Returns the first GL error found; the handles after it keep their previous values.
            int ret = 0;

            mWidthHandle = GLES20.glGetUniformLocation(program, "width");
            ret = GlUtil.checkGlError("mWidthHandle err");
            if (ret < 0)
                return ret;

            mHeightHandle = GLES20.glGetUniformLocation(program, "height");
            ret = GlUtil.checkGlError("mHeightHandle err");
            if (ret < 0)
                return ret;

            mTimeHandle = GLES20.glGetUniformLocation(program, "iGlobalTime");
            ret = GlUtil.checkGlError("mTimeHandle err");
            if (ret < 0)
                return ret;

            mIsBlurHandle = GLES20.glGetUniformLocation(program,"isBlur");
            ret = GlUtil.checkGlError("mIsEdgeHandle err");
            if (ret < 0)
                return ret;
            return ret;
        }

        @Override
        public int draw_end() {
            return 0;
        }

        public void setVertexShader(String shader) {
            m_vertexShader = shader;
        }

        public void setFragementShader(String shader) {
            m_fragmentShader = shader;
        }

        public void setIsUpdate(boolean bIsUpdate) {
            m_bIsUpdate = bIsUpdate;
        }

        /**
         * Non-positive sizes are rejected, and the previous view size stays.
         */
        public void setSearchScale(int src_w, int src_h, int dst_w, int dst_h, int rotate) {
            if (src_w <=0 || src_h <=0 || dst_w<=0 || dst_h<=0) {
                LogDebug.e(TAG, "input param err w " + dst_w + " h " + dst_h);
                return;
            }
            mViewWidth = dst_w;
            mViewHeight = dst_h;

            // Quarter-turn rotations swap the axes; for example, dst 1080 by 1920 with rotate 90
            // gives width 1920 and height 1080.
            if (rotate == 90 || rotate == 270) {
                mViewWidth = dst_h;
                mViewHeight = dst_w;
            }
            LogDebug.e(TAG, " srcw " + src_w + " srch " + src_h + " dstw " + dst_w + " dsth " + dst_h + " rotate " + rotate);
        }

        //return 0，可以加入更新周期
        public int set_pluse() {
            // A pulse in progress is not restarted; 3 reports that the request was ignored, while
            // 0 means a new pulse began.
            if (STATE_RUN == m_state) {
                LogDebug.i(TAG, "this state is run, return direct");
                return 3;
            }

            reset_begin();
            return 0;
        }

        //get current time
        private float get_time() {
            float ret = 0.000000f;
            // When running here, m_time is below 8 because just_blur has just checked it, so the
            // modulo leaves it unchanged.
            if (is_running())
                ret = m_time % m_nCircle;

            return ret;
        }

        //get if just blur
        private float just_blur() {
            float ret = 0.000000f;
            if (is_running()) {
                // Reaching 8 ends the pulse here, and this call reports no blur.
                if (m_time < m_nCircle)
                    ret = 1.000000f;
                else
                    reset_end();
            }
            return ret;
        }

        //是否运行
        private boolean is_running() {
            return (STATE_RUN == m_state) ? true : false;
        }

        //开始
        private void reset_begin(){
            m_state = STATE_RUN;
            m_time = 0.0f;
        }

        //结束
        private void reset_end(){
            m_state = STATE_IDLE;
            m_time = 0.0f;
        }

        //刷新结束，还回时间
        private void updateEnd() {
            // Advances once per uploaded frame, only while running and updating.
            if (is_running() && m_bIsUpdate)
                m_time += internal_time;
        }
    }

    public void setFragementShader(String shader) {
        if (m_shader_cb != null)
            m_shader_cb.setFragementShader(shader);
    }

    public void setIsUpdate(boolean bIsUpdate) {
        if (m_shader_cb != null)
            m_shader_cb.setIsUpdate(bIsUpdate);
    }

    public void setSearchScale(int src_w, int src_h, int dst_w, int dst_h, int rotate) {
        if (m_shader_cb != null)
            m_shader_cb.setSearchScale(src_w, src_h, dst_w, dst_h, rotate);
    }

    /**
     * The callback's return value is dropped, so callers cannot tell whether a pulse was ignored.
     */
    public void set_pluse() {
        if (m_shader_cb != null)
            m_shader_cb.set_pluse();
    }
}
