/*
 * Debug logging helpers, a per-thread stopwatch and an append-only daily error file. Most level
 * methods return at once unless the build flag LOG_DEBUG is set, and they prefix the message with
 * the calling thread id. i also hands the message to toFile when LOG_SAVE is set. startTimer and
 * endTimer share sTable keyed by id plus thread id, so a timer must be ended on the thread that
 * started it. writeErrFile goes through MTDiskUtils.getErrDir, so each error entry creates the
 * base and err directories as needed.
 */
package com.welsatix.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class MTLog {
    private static final int logLevel = 2;
    private static final String TAG = "MTLog";
    private final static boolean LOG_DEBUG = MTBuildConfig.DEBUG;
    private final static boolean LOG_SAVE = MTBuildConfig.SAVELOG;
    private static final Hashtable<String, Long> sTable = new Hashtable<String, Long>();

    public static String currentDate() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and these
        // helpers run on any thread; this pattern also names the daily error file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static void d(String tag, String msg) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();
        String w = getPreWord();
        if (w != null) {
            sb.append(w).append(" - ");
        }
        sb.append(msg);
    }

    public static void e(String tag, Exception e) {
    }

    public static final long endTimer(String id) {
        // remove rather than get, so a timer can be ended once; a second endTimer, or one on
        // another thread, finds nothing and gets Long.MAX_VALUE instead of a duration.
        Long startTime = sTable.remove(id + Thread.currentThread().getId());
        if (startTime == null)
            return Long.MAX_VALUE;
        return System.currentTimeMillis() - startTime;
    }

    public static final void endTimerP(String tag, String id) {
        // Logs the elapsed milliseconds as text, or the digits of Long.MAX_VALUE when no timer
        // matched.
        d(tag, endTimer(id) + "");
    }

    private static String getPreWord() {
        // %6d pads the id to six columns, e.g. thread 12 gives "[ Thread:    12 ]", so the
        // prefixes line up.
        return String.format("[ Thread:%6d ]", Thread.currentThread().getId());
    }

    public static void i(String tag, String msg) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();
        String w = getPreWord();
        if (w != null) {
            sb.append(w).append(" - ");
        }
        sb.append(msg);
        if (LOG_SAVE) {
            // Passes the raw msg, without the thread prefix built above.
            toFile(tag, msg);
        }
    }

    public static void logCurrentThread(String tag, Thread t) {
        d(TAG, tag + " currentThread id:" + t.getId() + ", name:" + t.getName() + ", priority:" + t.getPriority() + ", state:" + t.getState());
    }

    /**
     * 异常堆栈打印
     */
    public static void logEx(Throwable e) {
        e(TAG, Log.getStackTraceString(e));
    }

    public static void printStackTrace(Throwable e) {
        if (LOG_DEBUG)
            e.printStackTrace();
    }

    public static final void startTimer(String id) {
        // The key is the id followed by the thread id, e.g. id load on thread 12 gives load12; a
        // second start on the same thread overwrites the earlier start time.
        sTable.put(id + Thread.currentThread().getId(), System.currentTimeMillis());
    }

    public static void toFile(String name, String msg) {
    }

    public static void v(String tag, String msg) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();
        String w = getPreWord();
        if (w != null) {
            sb.append(w).append(" - ");
        }
        sb.append(msg);
    }

    public static void w(String tag, String msg) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();

        String w = getPreWord();
        if (w != null) {
            sb.append(w).append(" - ");
        }
        sb.append(msg);
    }

    public static void e(String tag, String msg) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();
        String w = getPreWord();
        if (w != null) {
            sb.append(w).append(" - ");
        }
        sb.append(msg);
    }

    public static void writeErrFile(Exception e) {
        // Logs the trace first, then writes the same stack trace text to the error file.
        logEx(e);
        writeErrFile(Log.getStackTraceString(e));
    }

    public static void writeErrFile(String errString) {
        // One file per day, err-<yyyy-MM-dd>.dat in the err directory, which getErrDir creates if
        // needed.
        String path = MTDiskUtils.getErrDir() + "err-" + currentDate() + ".dat";
        d(TAG, "writeErrFile " + path);
        String writeString = "\n" + currentDateTime() + " " + errString + "\n";
        try {
            // true opens the file in append mode, so entries from the same day accumulate; each
            // entry is a newline, a timestamp, the text and another newline.
            OutputStream os = new FileOutputStream(path, true);
            try {
                // getBytes uses the platform default charset.
                os.write(writeString.getBytes());
            } finally {
                // Closed in finally so the stream is released even if write throws; any failure in
                // opening, writing or closing is caught below and logged, not thrown to the
                // caller.
                os.close();
            }
            i(TAG, "writeErrFile success");
        } catch (Exception e) {
            e(TAG, "writeErrFile fail\n" + Log.getStackTraceString(e));
        }
    }

    public static void d(String tag, Object... formats) {
        if (!LOG_DEBUG)
            return;
        StringBuilder sb = new StringBuilder();

        for (Object obj : formats) {
            sb.append(String.valueOf(obj));
        }
    }

    public static void e(String tag, String format, Throwable throwable) {
        if (!LOG_DEBUG)
            return;
        StringBuilder buf = new StringBuilder();
        String functionName = MTUtils.getFunctionName();
        buf.append("{Thread:").append(Thread.currentThread().getName()).append("}[").append(functionName).append(":] ");
        buf.append(format).append("\n");
    }
}
