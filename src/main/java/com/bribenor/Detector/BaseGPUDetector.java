/*
 * Uses the same bit-mask bookkeeping as the CPU base, but every mask change, setup and teardown
 * runs on the renderer's work thread, so callers on other threads only queue the work. When the
 * last bit is cleared, close() runs, which by default calls unInit; subclasses can override either
 * one.
 */
package com.bribenor.Detector;

import android.content.Context;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.Utils.BaseUtils;

import java.lang.ref.WeakReference;

public abstract class BaseGPUDetector implements DetectorUtils.OnDetectingTextureStateListener {
    private final static String TAG = "bribenor.Detector.BaseCPUDetector";
    private int mMask;
    protected final BaseGLRenderer mRenderer;
    /**
     * The context is held weakly so the detector does not keep it alive.
     */
    protected final WeakReference<Context> mWeakContext;

    protected BaseGPUDetector(Context context, BaseGLRenderer renderer) {
        mWeakContext = new WeakReference<>(context);
        mRenderer = renderer;
    }

    protected void close(int mask) {
        if (mRenderer == null) {
            LogDebug.e(TAG, "close() error! (mRenderer == null)");
            return;
        }

        if (mask == 0) {
            LogDebug.e(TAG, "close() error! (mask == 0)");
            return;
        }

        runOnRenderingThread(() -> {
            mMask &= (~mask);
            if (mMask == 0) {
                close();
            }
        });
    }

    protected int open(int mask, BaseUtils.Run run) {
        if (mRenderer == null) {
            LogDebug.e(TAG, "open() error! (mRenderer == null)");
            return -1;
        }

        if (mask == 0) {
            LogDebug.e(TAG, "open() warning! (mask == 0)");
            return -1;
        }

        // The result of run is not returned: open reports 0 once the work is queued or done, and a
        // negative setup result only triggers unInit.
        runOnRenderingThread(() -> {
            mMask |= mask;

            if (run != null) {
                int ret = run.run();
                if (ret < 0) {
                    unInit();
                }
            }
        });
        return 0;
    }

    public void release() {
        if (mRenderer == null) {
            LogDebug.e(TAG, "release() error! (mRenderer == null)");
            return;
        }
        runOnRenderingThread(this::unInit);
    }

    /**
     * Runs inline when already on the work thread, otherwise hands the runnable to the renderer's
     * event queue.
     */
    protected void runOnRenderingThread(Runnable r) {
        if (mRenderer.getWorkThread() == Thread.currentThread()) {
            r.run();
        } else {
            mRenderer.queueEvent(r);
        }
    }

    protected void close() {
        unInit();
    }

    protected void unInit() {
        mMask = 0;
    }
}
