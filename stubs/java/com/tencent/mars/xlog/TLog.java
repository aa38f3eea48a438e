package com.tencent.mars.xlog;

import android.util.Log;

/**
 * Stand-in for the chat long-link library's log (Tencent Mars xlog): lines go to Android's log;
 * nothing is written to the library's own log files.
 */
public class TLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
