/*
 * Renders the face feature meshes into an offscreen texture used as a mask. init builds a
 * non-textured shader with one slot per feature, and setFBO creates the framebuffer and exposes
 * its texture. draw attaches that framebuffer, sets the viewport to its size and lets the owner's
 * callback issue the geometry. init and setFBO must both succeed before draw is called.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.VBOShaderNonTexture;

public class FaceDriftMaskRender {
    private static final String TAG = "FaceDriftMaskRender";

    private int m_copy_style = 1;
    private int m_coord_style = 1;

    private VBOShaderNonTexture m_shader = null;

    private FBOCtrl m_tex_list = null;
    /**
     * Stays -1 until setFBO succeeds.
     */
    private int mTextureId = -1;
    private int mFBOW=0, mFBOH=0;

    private DriftMaskShaderListen m_shader_cb = null;

    private FaceDriftMaskCb m_mask_cb = null;
    private int m_idx = 0;

    /**
     * Implemented by the owner; draws with this renderer's shader and returns a negative value on
     * failure.
     */
    public  interface FaceDriftMaskCb
    {
        int draw(VBOShaderNonTexture maskshader);
    }

    public FaceDriftMaskRender(FaceDriftMaskCb cb)
    {
        m_shader_cb = new DriftMaskShaderListen();
        m_mask_cb = cb;
    }

    public int  init(int featureCnt)
    {
        int i_err = 0;
        m_shader = new  VBOShaderNonTexture(m_coord_style,featureCnt);
        m_shader.setShaderListener(m_shader_cb);
        i_err = m_shader.init(1,m_copy_style);
        return i_err;
    }

    public void  release()
    {
        if(m_tex_list!=null)
        {
            m_tex_list.release();
            m_tex_list =null;
        }
        if(m_shader!=null)
        {
            m_shader.release();
            m_shader = null;
        }
    }

    /**
     * Rejects non-positive sizes with -1. The new FBO replaces the old one only if its init
     * succeeds; otherwise it is released and the previous FBO and texture id stay in use.
     */
    public int setFBO(int  w, int h)
    {
        int i_err = 0;
        if(w<=0||h<=0)
        {
            return -1;
        }
        FBOCtrl tex_list = new FBOCtrl(5);
        i_err = tex_list.init(1, w, h);
        if(i_err>=0)
        {
            if(m_tex_list!=null)
            {
                m_tex_list.release();
            }
            m_tex_list = tex_list;
            mFBOW = w;
            mFBOH =h;
            mTextureId = m_tex_list.get_fbo_texture(0);
        }
        else
        {
            tex_list.release();
        }
        return i_err;
    }

    public  int getTextureId()
    {
        return mTextureId;
    }

    /**
     * The FBO is detached whether or not the callback fails; m_idx counts only successful passes.
     */
    public  int draw()
    {
       int  i_err = 0;
       m_tex_list.attach(0);
       GLES20.glViewport(0,0,mFBOW,mFBOH);
       i_err = m_mask_cb.draw(m_shader);
       if(i_err>=0)
       {
           m_idx++;
       }
       m_tex_list.detach();
       return i_err;
    }

    public  void  setFragementShader(String shader)
    {
        if(m_shader_cb!=null)
        {
            m_shader_cb.setFragementShader(shader);
        }
    }

    /**
     * Adds no uniforms of its own: both parameter hooks and draw_end return 0.
     */
    class DriftMaskShaderListen implements ShaderCb
    {
        private static final String TAG = "DriftMaskShaderListen";
        private String m_vertexShader = "";
        private String m_fragmentShader = "";
        @Override
        public String getVertexShader()
        {
            return m_vertexShader;
        }
        @Override
        public String getFragmentShader(int idx) {
            return m_fragmentShader;
        }
        @Override
        public int init_additional_parame(int iProgId)
        {
            int i_err = 0;
            return i_err;
        }
        @Override
        public int set_additional_parame()
        {
            int i_err = 0;

            return i_err;
        }
        public  void setVertexShader(String shader)
        {
            m_vertexShader = shader;
        }
        public void setFragementShader(String shader)
        {
            m_fragmentShader = shader;
        }

        @Override
        public int draw_end()
        {
           return 0;
        }
    }

}
