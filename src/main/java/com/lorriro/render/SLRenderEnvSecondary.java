/*
 * Draws to one EGL window surface on an EGL core built from a caller-supplied context object. init
 * creates the core and surface and makes the surface current. Each frame then runs drawBegin, the
 * caller's own GL drawing and drawEnd, and release frees the surface before the core.
 */
package com.lorriro.render;

import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.lorriro.render.EGL.SLEglCoreProxy;

public class SLRenderEnvSecondary {
    private static final String TAG= SLRenderEnvSecondary.class.getSimpleName();
    private SLEglCoreProxy mEglCore = null;
    private EGLSurface m_eglSurface = null;

    public SLRenderEnvSecondary(){
    }

    /**
     * Returns -1 before init or after release. Otherwise it returns the makeCurrent result, and a
     * negative result skips the clear and viewport.
     */
    public int drawBegin(int ix, int iy, int iWidth,int iHeight){
        if(m_eglSurface==null)
            return -1;
        int res = mEglCore.makeCurrent(m_eglSurface);
        if(res<0)
            return res;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(ix, iy, iWidth, iHeight);
        return res;
    }

    public int drawEnd(){
        if(m_eglSurface==null)
            return -1;
        // Wall-clock milliseconds times 1,000,000 give the nanosecond presentation stamp; the long
        // operand keeps the product in long.
        long lPresentTime = 1000000* System.currentTimeMillis();
        mEglCore.setPresentationTime(m_eglSurface,lPresentTime);
        LogDebug.i(TAG,"surfacetexture egl settimer "+lPresentTime);
        mEglCore.swap(m_eglSurface);
        return 0;
    }

    public int init( Object sharedContext,Object surface ){
        mEglCore = new SLEglCoreProxy(sharedContext,2);
        m_eglSurface = (EGLSurface)mEglCore.createWindowSurface(surface);
        mEglCore.makeCurrent(m_eglSurface);
        return 0;
    }
    public void release(){
        LogDebug.i("test","20170427 sync release render enter");
        if(m_eglSurface!=null){
            mEglCore.releaseSurface(m_eglSurface);
            m_eglSurface = null;
        }
        if(mEglCore!=null) {
            mEglCore.release();
            mEglCore = null;
        }
    }
}
