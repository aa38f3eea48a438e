package net.melraro.gdxImpl;

/**
 * Stand-in for the 3D engine's EGL context helper (an offscreen context shared with a render
 * thread). No EGL context can be made here: init fails (-1), and there is no context to make
 * current or swap.
 */
public class AndroidEGLImpl {
    /** shareContext: the context to share; surface: the window to draw into, or null for offscreen. */
    public int init(Object shareContext, Object surface) {
        return -1;
    }

    /** The native EGL context handle; 0 without one. */
    public long getNativeEglContext() {
        return 0;
    }

    public int makeCurrent() {
        return -1;
    }

    public int swap() {
        return -1;
    }

    public void release() {
    }
}
