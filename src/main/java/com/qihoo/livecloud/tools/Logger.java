package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Log of the live-cloud code. The d/e/i/v/w lines go to the system log (a message with args is
 * formatted with String.format); {@link #f} writes a line to a named log created by
 * {@link LogEntry#createLogger}.
 */
public class Logger {

    public static boolean LOG_ENABLE = true;

    public static void v(String tag, String msg, Object... args) {
        if (LOG_ENABLE) {
            Log.v(tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (LOG_ENABLE) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (LOG_ENABLE) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (LOG_ENABLE) {
            Log.w(tag, format(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (LOG_ENABLE) {
            Log.e(tag, format(msg, args));
        }
    }

    /**
     * Writes to the named log with a level of 0 (v) to 4 (e).
     */
    public static void f(int loggerId, int level, String tag, String msg, Object... args) {
        LogEntry.write(loggerId, level, tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
