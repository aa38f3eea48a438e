/*
 * Forwards player calls to native methods, checking the inherited handle with isHandleValid before
 * each call that passes it.
 */
package com.lorriro.media;

import android.view.Surface;

public class SLWebRtcPlayer extends SLBaseNativeInstance {
    private static final String TAG = "SLWebRtcPlayer";

    public SLWebRtcPlayer() {
    }

    public int init() {
        return this.nativeInit();
    }

    public int done() {
        // With no valid handle, the native release is skipped and 0 is returned.
        return this.isHandleValid() ? this.nativeDone(this.mHandle) : 0;
    }

    public int open(String streamId, Surface surface) {
        // As in done, an invalid handle skips the native open and yields 0 without using streamId
        // or surface.
        return this.isHandleValid() ? this.nativeOpen(this.mHandle, streamId, surface) : 0;
    }

    private native int nativeInit();

    private native int nativeDone(long handle);

    private native int nativeOpen(long handle, String streamId, Surface surface);
}
