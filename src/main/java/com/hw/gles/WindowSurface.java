package com.hw.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface of an EglCore on a Surface, SurfaceTexture or SurfaceHolder. With
 * releaseSurface, release() also releases the given Surface.
 */
public class WindowSurface {
    private final EglCore mEglCore;
    private Object mSurface;
    private final boolean mReleaseSurface;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEGLSurface = eglCore.createWindowSurface(surface);
    }

    /** 0 when the surface is current, -1 otherwise. */
    public int makeCurrent() {
        if (mEGLSurface == EGL14.EGL_NO_SURFACE) {
            return -1;
        }
        return mEglCore.makeCurrent(mEGLSurface) ? 0 : -1;
    }

    public boolean swapBuffers() {
        return mEGLSurface != EGL14.EGL_NO_SURFACE && mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public int getWidth() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
    }

    public void release() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
        if (mReleaseSurface && mSurface instanceof Surface) {
            ((Surface) mSurface).release();
        }
        mSurface = null;
    }
}
