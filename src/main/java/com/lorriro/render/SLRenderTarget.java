/*
 * Wraps one EGL window surface, made on a caller's EGL core, together with an ordered list of draw
 * callbacks. SLDraw makes the surface current, clears it, lets each callback draw at the target's
 * size and presents the frame. The core is passed in on each call and is never stored or released
 * here.
 */
package com.lorriro.render;

import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.lorriro.render.EGL.SLEglCoreProxy;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class SLRenderTarget extends BaseThreadEx {
    private static final String TAG= SLRenderTarget.class.getSimpleName();
    private EGLSurface m_eglSurface = null;

    public interface glTargetDrawCallback{
        public int init();
        public int draw(String i_magicName, int width,int height);
        public int release();
    }
    private int m_width=0, m_height=0;
    private String m_magicName="";
    ArrayList<glTargetDrawCallback> m_callback_list = new ArrayList<>();

    public SLRenderTarget( int width, int height, String i_magicName, SLEglCoreProxy glEnv, Object i_obj ){
        m_width = width;
        m_height = height;
        m_magicName = i_magicName;
        m_eglSurface = (EGLSurface)glEnv.createWindowSurface(i_obj);
        glEnv.makeCurrent(m_eglSurface);
    }

    /**
     * A callback's init runs when it is added and its release when it is removed, so its setup
     * spans its time in the list. Adding the same callback twice calls init twice.
     */
    public void addCallback( glTargetDrawCallback target ) {
        if(target!=null){
            target.init();
            m_callback_list.add(target);
        }
    }

    private int priCallbackDraw(){
        int ret = 0;
        for(int i=0;i<m_callback_list.size();i++){
            ret = m_callback_list.get(i).draw(m_magicName,m_width,m_height );
            if( ret<0 ){
                break;
            }
        }
        // Gives 0 with no callbacks, else the last callback's result; the first negative result
        // stops the loop.
        return ret;
    }

    public int SLDraw( SLEglCoreProxy glEnv ){
        if(m_eglSurface==null)
            return -1;
        int res = glEnv.makeCurrent(m_eglSurface);
        if(res<0)
            return res;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, m_width, m_height );
        res = priCallbackDraw();
        // A failed callback skips presentation, so that frame is never swapped.
        if( res<0 )
            return res;
        long lPresentTime = 1000000 * System.currentTimeMillis();
        glEnv.setPresentationTime(m_eglSurface,lPresentTime);
        res = glEnv.swap(m_eglSurface);
        return res;
    }

    /**
     * Callbacks are released before the surface, and the shared core stays with the caller.
     */
    public void SLRelease( SLEglCoreProxy glEnv ){
        for(int i=0;i<m_callback_list.size();i++){
            m_callback_list.get(i).release();
        }
        m_callback_list.clear();
        if(m_eglSurface!=null){
            glEnv.releaseSurface(m_eglSurface);
            m_eglSurface = null;
        }
        super.release();
    }

    public int getHeight(){
        return m_height;
    }
    public String getName(){
        return m_magicName;
    }
    public int getWidth(){
        return m_width;
    }

    public void removeCallback( glTargetDrawCallback target ) {
        if(target!=null){
            target.release();
            // ArrayList.remove drops only the first equal entry.
            m_callback_list.remove(target);
        }
    }
}
