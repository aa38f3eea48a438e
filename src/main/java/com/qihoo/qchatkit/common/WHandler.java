package com.qihoo.qchatkit.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread, for posting work from a chat screen's parts.
 */
public class WHandler extends Handler {

    public WHandler() {
        super(Looper.getMainLooper());
    }
}
