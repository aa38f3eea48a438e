/*
 * Binds a set of source surfaces to the one thread that calls init, and rejects access from any
 * other thread. init succeeds only while unbound. getSourceBaseSurfaces returns null off that
 * thread. release releases and clears each non-null surface, then unbinds, so init may run again
 * afterwards.
 */
package com.bribenor;

import com.ralrito.utils.LogDebug;

public abstract class SourceBaseSurfacesManager {
    private static final String TAG = "BaseRender.SourceBaseSurfacesManager";
    private Thread mWorkThread;

    protected SourceBaseSurface[] mSourceBaseSurfaces;

    public SourceBaseSurface[] getSourceBaseSurfaces() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getSourceBaseSurfaces() error! (mWorkThread != Thread.currentThread())");
            return null;
        }
        return mSourceBaseSurfaces;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }

    public int init() {
        // A second init fails with -1 until release has cleared mWorkThread.
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        mWorkThread = Thread.currentThread();
        return 0;
    }

    public void release() {
        // When called from another thread, release does nothing, and the surfaces and binding stay
        // in place.
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }

        if (mSourceBaseSurfaces != null) {
            for (int i = 0; i < mSourceBaseSurfaces.length; i++) {
                SourceBaseSurface sourceBaseSurface = mSourceBaseSurfaces[i];
                if (sourceBaseSurface != null) {
                    sourceBaseSurface.release();
                    mSourceBaseSurfaces[i] = null;
                }
            }
            mSourceBaseSurfaces = null;
        }

        mWorkThread = null;
    }
}
