package com.qihoo.qchat.utils;

import android.os.SystemClock;

import com.qihoo.qchat.util.Logger;

/**
 * Times a step of the chat SDK: start names the step, the next stop on the same thread logs how
 * long it took. A stop without a start logs nothing.
 */
public class TimerUtils {

    private static final String TAG = "QChatTimer";

    private static final ThreadLocal<String> LABEL = new ThreadLocal<>();
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    public static void start(String label) {
        LABEL.set(label);
        START.set(SystemClock.elapsedRealtime());
    }

    public static void stop() {
        Long start = START.get();
        if (start == null) {
            return;
        }
        Logger.i(TAG, LABEL.get() + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        START.remove();
        LABEL.remove();
    }
}
