/*
 * Owns a dedicated render thread plus the EGL context and window surface used to present or encode
 * frames, and runs each EGL step as a task queued on that thread. sync_open_render creates the
 * context and a window surface on either a SurfaceHolder or a hardware encoder's input surface. It
 * then makes the surface current and asks the registered render_env_cb to create its objects.
 * Draws go through the base class, whose listener m_plug_cb forwards the stored viewport to
 * draw_render_obj. sync_close_render tears everything down in reverse order.
 */
package com.alberen.rendenv;

import android.view.SurfaceHolder;

import com.hw.filter.HWEncode;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

/**
 * 渲染环境， --- 画面的最终呈现需要封装在这里面
 *
 * ---------------------------------------------------------
 * 必须要单线程EGL环境：
 *
 */


public class RenderEnv  extends BaseShaderEnv
{
    private static final String TAG = "RenderEnv";

    /**
     * Bit rate, frame rate and key setting passed unchanged to HWEncode.init whenever encoding is
     * enabled.
     */
    private static final int s_nEncBitsRate = 2000000;
    private static final int s_nEncFrameRate = 15;
    private static final int s_nEncKeyVal = 1;



    private static final int MSG_OPEN_RENDER    = 1;
    private static final int MSG_CLOSE_RENDER   = 2;
    private static final int MSG_DRAW_FRAME     = 3;
    private static final int MSG_UPDATE_TEX     = 4;
    private static final int MSG_ENCODE_EOF     = 5;


    /**
     * Started in the constructor. Every EGL-touching task below is queued on it, which keeps the
     * context on one thread.
     */
    private BaseThreadEx   m_render_thread      = null;

    private EglCore        mEglCore             = null;
    private WindowSurface  m_eglSurface         = null;
    private HWEncode       m_enc                = null;


    /**
     * Stored by setViewPort and read on the render thread at each draw, so a change takes effect
     * on the next frame.
     */
    private int             m_offx          = 0;
    private int             m_offy          = 0;
    private int             m_width         = 0;
    private int             m_height        = 0;
    /**
     * Read only when sync_open_render builds the encoder, so setEncWH must be called before
     * opening with encoding.
     */
    private int             s_nEncWidth     = 0;
    private int             s_nEncHeight    = 0;


    /**
     * Contract for the drawing code. create_render_obj runs on the render thread after the surface
     * is current, and draw_render_obj runs for each drawn frame with the stored viewport.
     * release_render_obj runs at close, before the encoder, surface and context are freed.
     */
    public interface  render_env_cb
    {
        public int create_render_obj();	//创建render的回调函数
        public void updateTexImage();		//数据输入

        public int draw_render_obj( int offx, int offy, int w, int h );
        public long get_encode_time();
        public int release_render_obj();
    }

    private render_env_cb m_env_cb        = null;

    public void UpdateTexImage() {
        if( m_render_thread != null ) {
            m_render_thread.AsyncQueueEvent(MSG_UPDATE_TEX, new Runnable() {
                @Override
                public void run() {
                    // Skips the update when no render is open, so calls made before
                    // sync_open_render or after sync_close_render are dropped.
                    if( mEglCore != null && m_eglSurface != null ) {
                        m_env_cb.updateTexImage();
                    } else {
                        LogDebug.i(TAG, "egl null, return not draw");
                    }
                    LogDebug.i(TAG, "20170427 sync open run end");
                }
            } );
        }
    }

    /**
     * Returns 0 at once. The draw happens later on the render thread and is dropped if no surface
     * is open by then.
     */
    public int  draw_frame( final int i_drawFlag )
    {
        if( m_render_thread != null ) {
            m_render_thread.AsyncQueueEvent( MSG_DRAW_FRAME, new Runnable() {
                @Override
                public void run() {
                    if( mEglCore != null && m_eglSurface != null ) {
                        pri_draw( i_drawFlag );
                    } else {
                        LogDebug.i(TAG, "egl null, return not draw");
                    }
                }
            });
        }

        return 0;
    }

    /**
     * Same draw as draw_frame, but queued with SyncQueueEvent, the variant this class also uses
     * for open and close.
     */
    public int  draw_frame_synce( final int i_drawFlag )
    {
        if( m_render_thread != null ) {
            m_render_thread.SyncQueueEvent( MSG_DRAW_FRAME, new Runnable() {
                @Override
                public void run() {
                    if( mEglCore != null && m_eglSurface != null ) {
                        pri_draw( i_drawFlag );
                    } else {
                        LogDebug.i(TAG, "egl null, return not draw");
                    }
                }
            }  );
        }

        return 0;
    }

    /**
     * Draws on the current EGL surface, so it belongs on the render thread, which is where both
     * draw_frame variants call it.
     */
    public int  pri_draw( final int i_drawFlag  )
    {
        return super.draw(i_drawFlag, m_eglSurface );
    }

    @Override
    public int  release()
    {
        // Releases only the base class and the thread. The EGL context, surface and encoder are
        // freed by the task that sync_close_render queues.
        super.release();

        if( m_render_thread != null ) {
            m_render_thread.release();
            m_render_thread = null;
        }

        return 0;
    }

    public void setEncWH(int w, int h )
    {
        s_nEncWidth  = w;
        s_nEncHeight = h;
    }

    public void setViewPort( int offx, int offy, int w, int h )
    {
        m_offx   = offx;
        m_offy   = offy;
        m_width  = w;
        m_height = h;
    }

    /**
     * 这里设置成同步
     */
    public void         set_enc_eof()
    {
        if( m_render_thread != null ) {
            m_render_thread.SyncQueueEvent(MSG_ENCODE_EOF, new Runnable() {
                @Override
                public void run() {
                    LogDebug.i(TAG, "set_enc_eof");
                    // The encoder exists only when the render was opened with encoding.
                    if( m_enc != null ) {
                        m_enc.set_eof();
                    }
                }
            });
        }
    }

    public RenderEnv()
    {
        // m_plug_cb is declared below, but field initializers run before this body, so the
        // listener passed here is already set.
        super.set_listener(m_plug_cb);

        m_render_thread = new BaseThreadEx();
        m_render_thread.start();
    }

    public void set_env_cb( render_env_cb cb )
    {
        m_env_cb = cb;
    }

    public int sync_close_render()
    {
        int ret = 0;

        if( m_render_thread != null ) {
            m_render_thread.SyncQueueEvent(MSG_CLOSE_RENDER, new Runnable() {
                @Override
                public void run() {
                    // Render objects are released first, while their context still exists; the
                    // encoder, the surface and finally the context follow.
                    if( m_env_cb != null ) {
                        m_env_cb.release_render_obj();
                    }

                    if( m_enc != null ) {
                        m_enc.release();
                        m_enc = null;
                    }

                    if( m_eglSurface != null ) {
                        m_eglSurface.release();
                        m_eglSurface = null;
                    }

                    if( mEglCore != null ) {
                        mEglCore.release();
                        mEglCore = null;
                    }
                    LogDebug.i(TAG, "20170427 sync_close_render end");
                }
            });
        }
        return ret;
    }

    public int sync_open_render(final boolean i_bEncode, final SurfaceHolder i_Holder, final video_cap_interf i_interf)
    {
        int ret = 0;

        if( m_render_thread != null ) {
            m_render_thread.SyncQueueEvent(MSG_OPEN_RENDER, new Runnable() {
                @Override
                public void run() {
                    LogDebug.i(TAG , "20170427 sync open run enter");
                    mEglCore = new EglCore(null, 1);
                    if (mEglCore != null) {
                        if (i_bEncode) // 根据参数设置是否需要编码！！！
                        {
                            // Encoding needs the capture interface. Without it, or when encoder
                            // setup returns a negative value, the task ends with no surface, and
                            // later draws are skipped by their null check.
                            if (null != i_interf) {
                                m_enc = new HWEncode();
                                if (null != m_enc && 0 <= m_enc.init(i_interf, s_nEncWidth, s_nEncHeight, s_nEncBitsRate, s_nEncFrameRate, s_nEncKeyVal, 0)) {
                                    // The encoder's input surface becomes the EGL target, so drawn
                                    // frames go to the encoder instead of a screen.
                                    m_eglSurface = new WindowSurface(mEglCore, m_enc.getSurface(), false);
                                    if (m_eglSurface.makeCurrent() < 0) {
                                        // Each early return leaves m_eglSurface null, and
                                        // create_render_obj is then skipped.
                                        m_eglSurface.release();
                                        m_eglSurface = null;
                                        mEglCore.release();
                                        mEglCore = null;
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            // Without encoding, frames go to the on-screen SurfaceHolder.
                            m_eglSurface = new WindowSurface(mEglCore, i_Holder, false);
                        }

                        // create_render_obj runs only once the surface is current, so the
                        // callback's objects are made under this context.
                        if (m_eglSurface.makeCurrent() >= 0) {
                            if (m_env_cb != null) {
                                m_env_cb.create_render_obj();
                            }
                            LogDebug.i(TAG, "20170427 sync open run end");
                        }
                    }
                }
            });

        }

        return ret;
    }

    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    //utils

    private shader_plug_cb m_plug_cb = new shader_plug_cb() {
        @Override
        public int  onDrawBefore( int width )
        {
            return 0;
        }

        @Override
        public int  onDrawAfter()
        {
            return 0;
        }

        @Override
        public int  onDrawFrame()
        {
            // Reads the viewport at draw time, so the latest setViewPort call wins.
            if( m_env_cb != null )
            {
                m_env_cb.draw_render_obj(m_offx, m_offy, m_width, m_height );
            }

            return 0;
        }

        @Override
        public long get_encode_time()
        {
            return m_env_cb != null ? m_env_cb.get_encode_time() : 0;
        }
    };

}
