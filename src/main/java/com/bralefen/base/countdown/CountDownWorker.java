package com.bralefen.base.countdown;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts a number of ticks down at a fixed interval on the main thread, telling the listener how
 * many are left at each tick and when none are. cancel() ends it early without the end call.
 */
public class CountDownWorker {

    private final CountDownWorker$CountDownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;
    private int interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                return;
            }
            left--;
            listener.onTick(left);
            if (left > 0) {
                handler.postDelayed(this, interval);
            } else {
                listener.onFinish();
            }
        }
    };

    public CountDownWorker(CountDownWorker$CountDownListener listener) {
        this.listener = listener;
    }

    /** Starts count ticks, the first one interval milliseconds from now; a running count restarts. */
    public void start(int count, int interval) {
        handler.removeCallbacks(tick);
        this.left = count;
        this.interval = interval;
        if (count > 0) {
            handler.postDelayed(tick, interval);
        }
    }

    public void cancel() {
        left = 0;
        handler.removeCallbacks(tick);
    }
}
