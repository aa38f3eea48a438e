package com.engine.logfile;

import android.util.Log;

/**
 * The app's log. (Written from another list with only the members the bean and push files need;
 * it writes to the system log.)
 */
public class LogManagerLite {

    private static final String DEFAULT_TAG = "LogManagerLite";
    private static final LogManagerLite INSTANCE = new LogManagerLite();

    public static LogManagerLite getInstance() {
        return INSTANCE;
    }

    /**
     * Same as {@link #getInstance()}.
     */
    public static LogManagerLite m() {
        return INSTANCE;
    }

    public void writeLog(String tag, String message) {
        Log.i(tag == null ? DEFAULT_TAG : tag, String.valueOf(message));
    }

    public void d(String message) {
        Log.d(DEFAULT_TAG, String.valueOf(message));
    }
}
