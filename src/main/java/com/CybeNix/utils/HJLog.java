package com.CybeNix.utils;

import android.util.Log;

/** The media kit's log, written to the Android log under the caller's tag. */
public final class HJLog {

    private HJLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
