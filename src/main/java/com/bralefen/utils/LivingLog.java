package com.bralefen.utils;

import android.util.Log;

/**
 * Log of the live-room code, to the system log.
 * (Written from another list with only the members the bean files need.)
 */
public class LivingLog {

    /**
     * A debug line.
     */
    public static void j(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * A warning line.
     */
    public static void h(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
