/*
 * Runs a pipeline's work on a GL renderer's thread, using either a renderer passed in (shared) or
 * one it creates and owns. init starts an owned renderer, then sets the work thread, listener and
 * frame rate on the renderer thread, opens mRendererLock (which every post and run method goes
 * through) and runs an optional setup step. release closes that lock, clears the state on the
 * renderer thread and releases the renderer only if this object created it.
 */
package com.bribenor.Pipeline;

import android.content.Context;

import com.zalnenix.MPEGLManager;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.ServiceLock;

import java.lang.ref.WeakReference;

abstract public class BasePipeline {
    private static final String TAG = "bribenor.Pipeline.BasePipeline";

    protected final WeakReference<Context> mWeakContext;
    protected final BaseGLRenderer mRenderer;
    /**
     * True when the caller supplied the renderer; then init does not start it and release does not
     * release it.
     */
    protected final boolean mShardedRenderer;
    protected Thread mWorkThread;
    protected PipelineUtils.PipelineListener mListener;
    private final Object mLock = new Object();
    private final ServiceLock mRendererLock = new ServiceLock();
    protected int mFrameRate;

    public static final int     MSG_ID_UNKNOWN          = -1;

    protected BasePipeline(Context context, BaseGLRenderer renderer) {
        mWeakContext = new WeakReference<>(context);
        if (renderer != null) {
            mShardedRenderer = true;
            mRenderer = renderer;
        } else {
            mShardedRenderer = false;
            mRenderer = new BaseGLRenderer();
        }
    }

    protected int init(PipelineUtils.PipelineListener listener, int fps, BaseUtils.Run run) {
        int rc;

        synchronized (mLock) {
            // A non-null work thread means init already succeeded and release has not cleared it,
            // so init returns 1 instead of a negative code.
            if (mWorkThread != null) {
                LogDebug.e(TAG, "init() error! (mWorkThread != null)");
                return 1;
            }

            if (!mShardedRenderer) {
                if ((rc = mRenderer.init(true, new BaseGLThread.BaseGLThreadListener() {
                    @Override
                    public void onError(int threadId, int errorCode, int messageType, String message) {
                        // Errors from the owned renderer's thread reach the listener with what
                        // fixed at 1.
                        BasePipeline.this.onError(1, errorCode, messageType, message);
                    }

                    @Override
                    public void onRuntimeException(RuntimeException e) {
                        BaseUtils.OnRuntimeExceptionListener mListener = BasePipeline.this.mListener;
                        if (mListener != null) {
                            mListener.onRuntimeException(e);
                        }
                    }

                    @Override
                    public void onGLThreadExiting() {
                    }
                }, (context, mask) -> new MPEGLManager(context))) < 0) {
                    // A failed renderer init returns before the lock opens and leaves mWorkThread
                    // null, so a later release does nothing.
                    return -1;
                }
            }

            // These fields are set on the renderer's own thread; mWorkThread is what onWorkThread
            // compares the caller's thread against.
            mRenderer.syncQueueEvent(() -> {
                mWorkThread = mRenderer.getWorkThread();
                mListener = listener;
                mFrameRate = BaseGLRenderer.getFrameRate(fps);
            });

            mRendererLock.open();

            rc = 0;
            if (run != null) {
                if ((rc = run.run()) < 0) {
                    // A negative result from the setup step undoes the init, and that negative
                    // code is still returned.
                    release();
                }
            }
        }

        return rc;
    }

    protected void onError(int what, int extra, int codec, String d) {
        BaseUtils.OnErrorListener mListener = this.mListener;
        if (mListener != null) {
            mListener.onError(what, extra, codec, d);
        }
    }

    /**
     * Returns false before init and after unInit, because mWorkThread is then null.
     */
    protected boolean onWorkThread() {
        return Thread.currentThread() == mWorkThread;
    }

    public void postOnPipelineThread(Runnable runnable) {
        mRendererLock.userRequest(() -> mRenderer.queueEvent(runnable));
    }

    public void release() {
        synchronized (mLock) {
            if (mWorkThread != null) {
                // The lock closes first, then unInit clears the fields on the renderer thread.
                mRendererLock.close(false);
                mRenderer.syncQueueEvent(this::unInit);
                // A shared renderer is left running for its owner.
                if (!mShardedRenderer) {
                    mRenderer.release();
                }
            }
        }
    }

    public void runOnPipelineThread(Runnable runnable) {
        runOnPipelineThread(runnable, MSG_ID_UNKNOWN);
    }

    public void runOnPipelineThread(Runnable runnable, int what) {
        mRendererLock.userRequest(() -> BasePipeline.this.mRenderer.runOnGLThread(runnable, what));
    }

    public int runOnPipelineThreadSynchronously(Runnable arg) {
        return mRendererLock.userRequest(() -> mRenderer.runOnGLThreadSynchronously(arg));
    }

    protected void unInit() {
        mFrameRate = 0;
        mListener = null;
        mWorkThread = null;
    }
}
