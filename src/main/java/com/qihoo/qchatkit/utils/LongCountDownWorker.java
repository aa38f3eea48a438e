package com.qihoo.qchatkit.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts a duration down in fixed steps on the main thread, telling the listener the time left
 * after each step and when none is left. The long form of {@link CountDownWorker}, for durations
 * (such as Long.MAX_VALUE, "no end") that an int can't hold. stop() ends it early without the end
 * call.
 */
public class LongCountDownWorker {

    public interface CountDownListener {
        /** One step; the argument is the time left after it. */
        void onCountDown(long times);

        void onCountDownOver();
    }

    private final CountDownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long left;
    private long step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                return;
            }
            left = Math.max(0, left - step);
            listener.onCountDown(left);
            if (left > 0) {
                handler.postDelayed(this, step);
            } else {
                listener.onCountDownOver();
            }
        }
    };

    public LongCountDownWorker(CountDownListener listener) {
        this.listener = listener;
    }

    /** Counts duration down by step every step milliseconds, the first step from now; a running count restarts. */
    public void start(long duration, long step) {
        handler.removeCallbacks(tick);
        this.left = duration;
        this.step = step;
        if (duration > 0 && step > 0) {
            handler.postDelayed(tick, step);
        }
    }

    public void stop() {
        left = 0;
        handler.removeCallbacks(tick);
    }
}
