/*
 * Supplies RenderEnv's drawing callbacks using a renderer that draws a SurfaceTexture straight to
 * the current surface. On the render thread, opening creates the renderer and then the optional
 * extension objects. Each drawn frame sets the viewport and draws the texture before the extension
 * draws. Closing frees the renderer and then the extensions, and getSurfaceTexture returns null
 * until open and after close.
 */
package com.alberen.rendenv;

import android.graphics.SurfaceTexture;

import com.alberen.derive.SurfaceTextureDirectRender;
import com.alberen.utils.SurfaceTextureCb;

/**
 * Surface Texture
 *
 */


public class ShaderDirectSurfaceTexture extends RenderEnv
{
    private static final String TAG = "ShaderEnvSurfaceTexture";


    /**
     * Exists only between open and close. getSurfaceTexture, updateTexImage and release_render_obj
     * check it for null.
     */
    SurfaceTextureDirectRender m_drender = null;

    private SurfaceTextureCb    m_surfaceTextureCb  = null;

    private render_env_cb m_render_env_cb     = new render_env_cb() {

        @Override
        public int create_render_obj()
        {
            // createRenderObj returns 0, so the extension object is created whenever an extension
            // callback is set.
            int ret =  createRenderObj();
            if( ret >= 0 )
            {
                if( m_extends_cb != null )
                {
                    ret = m_extends_cb.create_extens_obj();
                }
            }
            return ret;
        }

        @Override
        public int draw_render_obj(int offx, int offy, int w, int h)
        {
            m_drender.setViewPort( offx, offy, w, h);
            // A negative texture draw result skips the extension draw and is returned as is.
            int ret = m_drender.draw(false);
            if( ret >= 0 )
            {
                if( m_extends_cb != null )
                {
                    ret = m_extends_cb.draw_extens_obj();
                }
            }
            return ret;
        }

        @Override
        public long get_encode_time()
        {
            // Falls back to wall-clock milliseconds when no encode time callback is set.
            return m_enc_time_cb != null ? m_enc_time_cb.get_enc_time() : System.currentTimeMillis();
        }

        /**
         * 释放
         */
        @Override
        public int release_render_obj()
        {
            if( m_drender != null )
            {
                m_drender.release();
                m_drender = null;
            }

            // Extensions are released even when no renderer was made, and their result is
            // returned.
            return (m_extends_cb != null) ? m_extends_cb.release_extens_obj() : 0;
        }

        @Override
        public void updateTexImage()
        {
            if( m_drender != null ) {
                m_drender.updateTexImage();
            }
        }
    };

    public SurfaceTexture getSurfaceTexture() {
        return m_drender != null ? m_drender.getSurfaceTexture() : null;
    }

    public interface    encode_time_cb {
        public long     get_enc_time();
    }

    public interface    extends_env_cb {
        public int     create_extens_obj();
        public int     draw_extens_obj();
        public int     release_extens_obj();
    }

    public ShaderDirectSurfaceTexture(SurfaceTextureCb  cb )
    {
        // Registers the callbacks at construction. set_extends_cb must still be called before
        // sync_open_render for create_extens_obj to run.
        super.set_env_cb(m_render_env_cb);
        m_surfaceTextureCb = cb;
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //内部实现

    private  int     createRenderObj()
    {
        int ret = 0;

        m_drender = new SurfaceTextureDirectRender(1);
        m_drender.setSurfaceTextureCb(m_surfaceTextureCb);
        // Built with the frame callback passed to the constructor. It runs on the render thread
        // while the context is current.
        m_drender.create();

        return ret;
    }

    private     encode_time_cb     m_enc_time_cb = null;

    public void set_enc_cb( encode_time_cb cb )
    {
        m_enc_time_cb = cb;
    }

    private     extends_env_cb     m_extends_cb = null;

    public void set_extends_cb( extends_env_cb cb )
    {
        m_extends_cb = cb;
    }



}
