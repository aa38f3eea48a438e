package com.bralefen.utils;

import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Short logcat helpers of the older screens, plus a stopwatch: timeStart(name) starts it and
 * timeCost(name) gives the milliseconds since then.
 */
public class LogUtils {

    private static final Map<String, Long> STARTS = new ConcurrentHashMap<>();

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || msg == null) {
            return String.valueOf(msg);
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** A line under tag (under "LogUtils" when tag is null), formatted with args. */
    public static void log(String tag, String msg, Object... args) {
        Log.i(tag == null ? "LogUtils" : tag, format(msg, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        Log.e("LogUtils", getStackTraceString(t));
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static void timeStart(String name) {
        STARTS.put(name, System.currentTimeMillis());
    }

    /** Milliseconds since timeStart(name); -1 when it was not started. */
    public static long timeCost(String name) {
        Long start = STARTS.get(name);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }
}
