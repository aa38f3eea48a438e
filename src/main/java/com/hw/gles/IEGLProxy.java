package com.hw.gles;

/**
 * An EGL display and context that window surfaces are created on. Surfaces are handed out as
 * opaque objects; int results are 0 on success and negative on failure.
 */
public interface IEGLProxy {
    /** A window surface for a Surface, SurfaceTexture or SurfaceHolder, or null on failure. */
    Object createWindowSurface(Object surface);

    boolean isValid(Object eglSurface);

    /** Makes the surface current; null makes the context current without a window surface. */
    int makeCurrent(Object eglSurface);

    void makeNothingCurrent();

    int swap(Object eglSurface);

    void setPresentationTime(Object eglSurface, long nsecs);

    int getSurfaceWidth(Object eglSurface);

    int getSurfaceHeight(Object eglSurface);

    void releaseSurface(Object eglSurface);

    void release();
}
