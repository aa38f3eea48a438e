package com.norbelix.mobile.lbs.location.cell;

import android.util.Log;

/**
 * Log of the location module (tag "LbsLocation"). Debug output is written only while Android's log
 * level for the tag allows it (isEnabled); warnings and errors are always written.
 */
public final class DebugLog {
    private static final String TAG = "LbsLocation";

    /** Nanoseconds in a millisecond. */
    public static final long NANOS_PER_MILLI = 1000000L;

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String msg) {
        if (isEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
