package com.qihoo.livecloud.view.elgcore;

/**
 * Stand-in for the SDK's EGL wrapper. No EGL context can be had in this build: haveEGLContext
 * answers false (so a GL thread stops before drawing), no window surface is made and swaps fail.
 */
public class EglCoreProxy {

    public EglCoreProxy(Object sharedContext, int flags) { }

    public static boolean haveEGLContext() { return false; }

    public Object createWindowSurface(Object surface) { return null; }

    public boolean isValid(Object eglSurface) { return false; }

    public void makeCurrent(Object eglSurface) { }

    public void makeNothingCurrent() { }

    public void releaseSurface(Object eglSurface) { }

    public int getSurfaceWidth(Object eglSurface) { return 0; }

    public int getSurfaceHeight(Object eglSurface) { return 0; }

    public void setPresentationTime(Object eglSurface, long nsecs) { }

    public int swap(Object eglSurface) { return -1; }

    public void release() { }
}
