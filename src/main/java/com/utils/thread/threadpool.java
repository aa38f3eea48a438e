package com.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * One worker thread with a looper. is_started() tells when its looper runs, regist() runs the
 * task's regist() on this thread (so a Handler made there binds to it), un_regist() drops a
 * handler's pending messages and stop_thread() ends the loop.
 */
public class threadpool extends Thread {
    private volatile Handler handler;

    public threadpool() {
        super("threadpool");
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        Looper.loop();
    }

    public boolean is_started() {
        return handler != null;
    }

    /** Answers -1 before the looper runs, else 0 once the task is queued. */
    public int regist(final threadinterf interf) {
        Handler h = handler;
        if (h == null || interf == null) {
            return -1;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                interf.regist();
            }
        });
        return 0;
    }

    public void un_regist(Handler registered) {
        if (registered != null) {
            registered.removeCallbacksAndMessages(null);
        }
    }

    public void stop_thread() {
        Handler h = handler;
        if (h != null) {
            h.getLooper().quitSafely();
        }
    }
}
