package com.qihoo.qchatkit.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks a given number of times at a fixed interval on the main thread, telling the listener the
 * time left at each tick and when the last tick has passed. stop() ends it early without the
 * end call.
 */
public class CountDownWorker {

    public interface CountDownListener {
        /** One tick; the argument is the time left after it, in milliseconds. */
        void onCountDown(int millisUntilFinished);

        void onCountDownOver();
    }

    private final CountDownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int ticksLeft;
    private int interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ticksLeft <= 0) {
                return;
            }
            ticksLeft--;
            listener.onCountDown(ticksLeft * interval);
            if (ticksLeft > 0) {
                handler.postDelayed(this, interval);
            } else {
                listener.onCountDownOver();
            }
        }
    };

    public CountDownWorker(CountDownListener listener) {
        this.listener = listener;
    }

    /** Starts count ticks, the first one interval milliseconds from now; a running count restarts. */
    public void start(int count, int interval) {
        handler.removeCallbacks(tick);
        this.ticksLeft = count;
        this.interval = interval;
        if (count > 0) {
            handler.postDelayed(tick, interval);
        }
    }

    public void stop() {
        ticksLeft = 0;
        handler.removeCallbacks(tick);
    }
}
