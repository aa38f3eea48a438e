/*
 * Supplies RenderEnv's drawing callbacks through a two-stage graph: a SurfaceTextureBaseRender
 * with a RenderObj root set as its destination. On the render thread, opening builds the graph and
 * then the optional extension objects. Each frame sets the destination viewport and draws the root
 * before the extension draws. Closing releases the root, drops the texture renderer and then
 * releases the extensions, and getSurfaceTexture returns null before open and after close.
 */
package com.alberen.rendenv;

import android.graphics.SurfaceTexture;

import com.alberen.base.RenderObj;
import com.alberen.derive.SurfaceTextureBaseRender;
import com.alberen.utils.SurfaceTextureCb;

/**
 * Surface Texture
 *
 */


public class ShaderEnvSurfaceTexture extends RenderEnv
{
    private static final String TAG = "ShaderEnvSurfaceTexture";


    /**
     * Root of the draw graph. Drawing it produces each frame, and it is the only node released at
     * close.
     */
    private RenderObj          m_root       = null;
    private SurfaceTextureBaseRender m_render = null;


    private SurfaceTextureCb    m_surfaceTextureCb  = null;

    private render_env_cb m_render_env_cb     = new render_env_cb() {

        @Override
        public int create_render_obj()
        {
            // createRenderObj returns 0, so extension creation follows whenever an extension
            // callback is set.
            int ret =  ShaderEnvSurfaceTexture.this.createRenderObj();
            if( ret >= 0 ) {
                if (m_extends_cb != null) {
                    ret = m_extends_cb.create_extens_obj();
                }
            }
            return ret;
        }

        @Override
        public int draw_render_obj(int offx, int offy, int w, int h)
        {
            // The viewport goes to the texture renderer, which has the root as its destination.
            m_render.set_dst_viewport( offx, offy, w, h );
            int ret = m_root.draw();

            // A negative result from the root skips the extension draw and is returned.
            if( ret >= 0 ) {
                if( m_extends_cb != null ) {
                    ret = m_extends_cb.draw_extens_obj();
                }
            }
            return ret;
        }

        @Override
        public long get_encode_time()
        {
            return m_enc_time_cb != null ? m_enc_time_cb.get_enc_time() : System.currentTimeMillis();
        }

        /**
         * 释放
         */
        @Override
        public int release_render_obj()
        {
            if( m_root != null )
            {
                m_root.release();
                m_root = null;
            }
            // Cleared so that getSurfaceTexture reports null once closed.
            m_render = null;

            return (m_extends_cb != null) ? m_extends_cb.release_extens_obj() : 0;
        }

        @Override
        public void updateTexImage()
        {

        }
    };

    public SurfaceTexture getSurfaceTexture() {
        return m_render != null ? m_render.getSurfaceTexture() : null;
    }

    public interface    encode_time_cb
    {
        public long get_enc_time();
    }

    public interface    extends_env_cb
    {
        public int     create_extens_obj();
        public int     draw_extens_obj();
        public int     release_extens_obj();
    }

    public ShaderEnvSurfaceTexture( SurfaceTextureCb  cb )
    {
        // Registers the callbacks at construction. set_extends_cb must come before
        // sync_open_render for create_extens_obj to be used.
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

        m_root = new RenderObj();
        m_root.create(3);

        m_render = new SurfaceTextureBaseRender(10);
        m_render.create(3);
        // The root becomes this renderer's destination, which draw_render_obj relies on when it
        // draws only the root.
        m_render.setDst( m_root );
        m_render.setSurfaceTextureCb( m_surfaceTextureCb );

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
