package com.hw.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;

/**
 * IEGLProxy over an EglCore. makeCurrent(null) uses a 1x1 pbuffer of its own, so the context can be
 * current before any window surface exists.
 */
public class EglCoreProxy implements IEGLProxy {
    private final EglCore mEglCore;
    private EGLSurface mPbuffer;

    public EglCoreProxy(Object sharedContext, int flags) {
        mEglCore = new EglCore(sharedContext, flags);
    }

    /** Whether the calling thread has a current EGL context; false also where EGL is not available. */
    public static boolean haveEGLContext() {
        try {
            EGLContext context = EGL14.eglGetCurrentContext();
            return context != null && !EGL14.EGL_NO_CONTEXT.equals(context);
        } catch (LinkageError | RuntimeException e) {
            return false;
        }
    }

    public EGLContext getEGLContext() {
        return mEglCore.getEGLContext();
    }

    @Override
    public Object createWindowSurface(Object surface) {
        try {
            return mEglCore.createWindowSurface(surface);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isValid(Object eglSurface) {
        return eglSurface instanceof EGLSurface && !EGL14.EGL_NO_SURFACE.equals(eglSurface);
    }

    @Override
    public int makeCurrent(Object eglSurface) {
        if (eglSurface == null) {
            if (mPbuffer == null) {
                mPbuffer = mEglCore.createOffscreenSurface(1, 1);
            }
            return mEglCore.makeCurrent(mPbuffer) ? 0 : -1;
        }
        if (!isValid(eglSurface)) {
            return -1;
        }
        return mEglCore.makeCurrent((EGLSurface) eglSurface) ? 0 : -1;
    }

    @Override
    public void makeNothingCurrent() {
        mEglCore.makeNothingCurrent();
    }

    @Override
    public int swap(Object eglSurface) {
        if (!isValid(eglSurface)) {
            return -1;
        }
        return mEglCore.swapBuffers((EGLSurface) eglSurface) ? 0 : -1;
    }

    @Override
    public void setPresentationTime(Object eglSurface, long nsecs) {
        if (isValid(eglSurface)) {
            mEglCore.setPresentationTime((EGLSurface) eglSurface, nsecs);
        }
    }

    @Override
    public int getSurfaceWidth(Object eglSurface) {
        return isValid(eglSurface) ? mEglCore.querySurface((EGLSurface) eglSurface, EGL14.EGL_WIDTH) : 0;
    }

    @Override
    public int getSurfaceHeight(Object eglSurface) {
        return isValid(eglSurface) ? mEglCore.querySurface((EGLSurface) eglSurface, EGL14.EGL_HEIGHT) : 0;
    }

    @Override
    public void releaseSurface(Object eglSurface) {
        if (isValid(eglSurface)) {
            mEglCore.releaseSurface((EGLSurface) eglSurface);
        }
    }

    @Override
    public void release() {
        if (mPbuffer != null) {
            mEglCore.makeNothingCurrent();
            mEglCore.releaseSurface(mPbuffer);
            mPbuffer = null;
        }
        mEglCore.release();
    }
}
