package com.lorriro.media;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the media objects backed by a native instance. The native side stores its instance
 * handle in mHandle when a subclass's native init succeeds (0 while there is none); each Java
 * object also gets its own index, for logs and for telling instances apart.
 */
public class SLBaseNativeInstance {
    private static final AtomicInteger sNextInstanceIdx = new AtomicInteger();

    protected long mHandle = 0;
    private final int mInstanceIdx = sNextInstanceIdx.incrementAndGet();

    public boolean isHandleValid() {
        return mHandle != 0;
    }

    public int getInstanceIdx() {
        return mInstanceIdx;
    }

    /** Creates the native instance; the base has none of its own to create. */
    public int init() {
        return -1;
    }

    /** Lets go of the native instance. */
    public int done() {
        mHandle = 0;
        return 0;
    }
}
