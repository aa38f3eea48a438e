/*
 * Runs OpenGL ES work on one worker thread held by the base thread class. init records that thread
 * and creates an EGL context on it. queueEvent posts tasks through AsyncQueueEvent, and
 * syncQueueEvent posts them through SyncQueueEvent and returns its int. The inner Target attaches
 * a window surface only after setTargetSurface has supplied a surface and a positive size.
 * releaseOnThread tears down the surface, then the context, on that same thread.
 */
package com.lorriro.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.Utils.BaseUtils;
import com.utils.thread.BaseThread2;

public class SLGLESThread extends BaseThread2 {
    private static final String TAG = "lorriro.GLThread";

    public static final int MSG_ID_NORMAL = 0;

    private final Target mTarget = new Target();
    private IEGLProxy mEglProxy;
    private Thread mWorkThread;

    /**
     * Returns -1 off the worker thread, since an EGL context belongs to the thread that makes it
     * current. The context is created once and made current with no surface, so GL calls work
     * before any window surface exists; Target then tries to attach one.
     */
    private int createEglContext() {
        if(Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "createEglContext() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if(mEglProxy == null) {
            mEglProxy = new EglCoreProxy(null, 1);
            mEglProxy.makeCurrent(null);
        }
        mTarget.createEglSurface();
        return 0;
    }

    /**
     * Does nothing off the worker thread; otherwise frees the window surface before the context it
     * was created from.
     */
    private void destroyEglContext() {
        if(Thread.currentThread() != mWorkThread) {
            return;
        }

        mTarget.destroyEglSurface();
        if(mEglProxy != null) {
            mEglProxy.release();
            mEglProxy = null;
        }
    }

    /**
     * The task runs later on the worker thread and clears to opaque black; a null callback or a
     * nonzero return leaves the frame unswapped.
     */
    public void draw(BaseUtils.Run run) {
        queueEvent(() -> {
            BaseGLUtils.clear(0.0f, 0.0f, 0.0f, 1.0f);
            if (run != null && run.run() == 0) {
                mTarget.swapBuffers();
            }
        });
    }

    /**
     * Target is only changed on the worker thread, so callers on any other thread get 0.
     */
    public int getTargetHeight() {
        if(Thread.currentThread() == mWorkThread) {
            return mTarget.mHeight;
        }
        return 0;
    }

    public int getTargetWidth() {
        if(Thread.currentThread() == mWorkThread) {
            return mTarget.mWidth;
        }
        return 0;
    }

    public int init() {
        // The callback runs on the worker thread, so mWorkThread is set before createEglContext
        // checks it; the callback returns 0 whatever createEglContext returned.
        if(super.init(() -> {
            mWorkThread = Thread.currentThread();
            createEglContext();
            return 0;
        }, null) < 0) {
            return -1;
        }
        return 0;
    }

    public void queueEvent(Runnable runnable) {
        AsyncQueueEvent(MSG_ID_NORMAL, runnable);
    }

    @Override
    protected void releaseOnThread() {
        // With mWorkThread cleared, the thread checks fail afterwards, so size queries return 0
        // and context creation returns -1.
        destroyEglContext();
        mWorkThread = null;

        super.releaseOnThread();
    }

    public int setTargetSurface(Object surface, int width, int height) {
        // The viewport always covers the whole new size; for example, 1080x1920 gives viewport (0,
        // 0, 1080, 1920).
        return syncQueueEvent(() -> {
            mTarget.setSurface(surface, width, height);
            BaseGLUtils.viewport(0, 0, width, height);
            return 0;
        });
    }

    public int syncQueueEvent(BaseUtils.Run runnable) {
        return SyncQueueEvent(MSG_ID_NORMAL, runnable);
    }

    /**
     * Holds the native surface, its size and the EGL surface built from it, all used from tasks on
     * the worker thread.
     */
    private class Target {
        private Object mSurface;
        private Object mEglSurface;
        private int mWidth;
        private int mHeight;

        void createEglSurface() {
            // Builds only when there is a context, a surface and a positive size, and no EGL
            // surface is attached yet. A surface that is invalid or can't be made current is
            // destroyed again, so mEglSurface ends up null.
            if(mEglProxy != null && mSurface != null && mEglSurface == null && mWidth > 0 && mHeight > 0) {
                mEglSurface = mEglProxy.createWindowSurface(mSurface);
                if(mEglSurface == null) {
                    return;
                }
                if(!mEglProxy.isValid(mEglSurface)) {
                } else if(mEglProxy.makeCurrent(mEglSurface) < 0) {
                } else {
                    return;
                }
                destroyEglSurface();
            }
        }

        void destroyEglSurface() {
            if((mEglProxy != null) && (mEglSurface != null)) {
                // Unbinds before releasing, then makes the context current with no surface so GL
                // keeps a current context; mEglSurface is cleared even when the surface was no
                // longer valid.
                if(mEglProxy.isValid(mEglSurface)) {
                    mEglProxy.makeNothingCurrent();
                    mEglProxy.releaseSurface(mEglSurface);
                    mEglProxy.makeCurrent(null);
                }
            }
            mEglSurface = null;
        }

        int makeCurrent() {
            if((mEglProxy != null) && (mEglSurface != null)) {
                return mEglProxy.makeCurrent(mEglSurface);
            }
            return -1;
        }

        void setSurface(Object surface, int width, int height) {
            // Rebuilds only when the surface object or size changed. Without an EGL context the
            // values are just stored, and createEglContext attaches them later.
            if((mSurface != surface) || (mWidth != width) || (mHeight != height)) {
                mSurface = surface;
                mWidth = width;
                mHeight = height;
                if(EglCoreProxy.haveEGLContext()) {
                    destroyEglSurface();
                    createEglSurface();
                }
            }
        }

        void swapBuffers() {
            if((mEglProxy != null) && (mEglSurface != null)) {
                mEglProxy.swap(mEglSurface);
            }
        }
    }
}
