package com.bralefen.base.countdown;

public interface CountDownWorker$CountDownListener {
    /** One tick; the argument is the number of ticks still to come. */
    void onTick(int leftSeconds);

    /** The last tick has passed. */
    void onFinish();
}
