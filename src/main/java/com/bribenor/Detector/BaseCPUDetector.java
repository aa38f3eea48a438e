/*
 * Reference-counts users of a detector with a bit mask guarded by mLock: open ORs a caller's bits
 * in and runs its setup, close clears them, and unInit runs once no bit is left or setup fails.
 */
package com.bribenor.Detector;

import com.ralrito.utils.LogDebug;
import com.bribenor.Utils.BaseUtils;

public abstract class BaseCPUDetector implements DetectorUtils.OnDetectingBufferStateListener{
    private static final String TAG = "bribenor.Detector.BaseCPUDetector";
    private int mMask;
    protected final Object mLock = new Object();
    protected void close(int mask){
        if (mask == 0) {
            LogDebug.e(TAG, "close() error! (mask == 0)");
            return;
        }

        synchronized (mLock) {
            // E.g. opening 0x1 and 0x10 gives 0x11; closing 0x1 leaves 0x10, so teardown waits for
            // the last user.
            mMask &= (~mask);
            if (mMask == 0){
                unInit();
            }
        }
    }

    protected int open(int mask, BaseUtils.Run run){
        if (mask == 0) {
            LogDebug.e(TAG, "init() warning! (mask == 0)");
            return -1;
        }

        int errRet = 0;
        synchronized (mLock) {
            mMask |= mask;

            if (run != null){
                errRet = run.run();
                if (errRet < 0)
                    unInit();
            }
        }
        return errRet;
    }

    public void release(){
        synchronized (mLock) {
            unInit();
        }
    }

    protected void unInit() {
        mMask = 0;
    }
}
