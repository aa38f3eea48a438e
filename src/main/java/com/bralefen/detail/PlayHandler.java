package com.bralefen.detail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The old player screen's main-thread handler: runs what its tasks post on the screen. */
public class PlayHandler extends Handler {

    private final ActivityPlay activity;

    public PlayHandler(ActivityPlay activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable && !activity.isFinishing()) {
            ((Runnable) msg.obj).run();
        }
    }
}
