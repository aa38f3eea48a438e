package com.engine.logfile;

import android.content.Context;
import android.util.Log;

import com.bralefen.base.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's file log. Each call writes the line to logcat and appends
 * "time [thread] tag: message" to the day's file (log_yyyyMMdd.txt) in {@link #getLogFolderPath()},
 * on one background thread so lines keep their order. The many names are the forms in which
 * callers reach the same logger.
 */
public class LogManagerLite {

    private static final String DEFAULT_TAG = "LogManager";

    private static volatile LogManagerLite instance;

    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "log-writer");
        thread.setDaemon(true);
        return thread;
    });

    private String logFolderPath;

    protected LogManagerLite() {
    }

    public static LogManagerLite getInstance() {
        if (instance == null) {
            synchronized (LogManagerLite.class) {
                if (instance == null) {
                    instance = new LogManagerLite();
                }
            }
        }
        return instance;
    }

    public static LogManagerLite get() {
        return getInstance();
    }

    public static LogManagerLite getLivePusherLog() {
        return getInstance();
    }

    /** The folder of the log files: files/log of the app (created on first use). */
    public synchronized String getLogFolderPath() {
        if (logFolderPath == null) {
            Context context = BaseApplication.getContext();
            File dir = context != null ? new File(context.getFilesDir(), "log")
                    : new File(System.getProperty("java.io.tmpdir"), "log");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logFolderPath = dir.getAbsolutePath();
        }
        return logFolderPath;
    }

    /** The file that lines logged today go to. */
    public File getCurrentLogFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(getLogFolderPath(), "log_" + day + ".txt");
    }

    // ---- writing ----

    protected void write(int priority, String tag, String msg) {
        final String t = tag == null ? DEFAULT_TAG : tag;
        final String text = msg == null ? "null" : msg;
        Log.println(priority, t, text);
        final String thread = Thread.currentThread().getName();
        final long time = System.currentTimeMillis();
        try {
            writer.execute(() -> append(time, thread, t, text));
        } catch (RuntimeException ignored) {
            // executor shut down: logcat only
        }
    }

    private void append(long time, String thread, String tag, String msg) {
        File file = getCurrentLogFile();
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        try (Writer out = new FileWriter(file, true)) {
            out.write(stamp + " [" + thread + "] " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log file not written: " + e);
        }
    }

    /** Waits until every line logged so far is in the file (at most timeoutMs). */
    public boolean flush(long timeoutMs) {
        java.util.concurrent.Future<?> done = writer.submit(() -> { });
        try {
            done.get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part instanceof Throwable ? stackTrace((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }

    protected static String stackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // ---- the logging calls ----

    public void log(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public void i(String msg) {
        log(msg);
    }

    public void i(String tag, String msg) {
        log(tag, msg);
    }

    public void info(String tag, String msg) {
        log(tag, msg);
    }

    public void logTag(String tag, String msg) {
        log(tag, msg);
    }

    public void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public void writeLog(String msg) {
        log(msg);
    }

    public void writeLog(String tag, String msg) {
        log(tag, msg);
    }

    /** A line about a call: tag, method, line number, source and message. */
    public void writeLog(String tag, String method, int line, String source, String msg) {
        log(tag, method + "(" + source + ":" + line + ") " + msg);
    }

    public void write(String msg) {
        log(msg);
    }

    public void d(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public void debug(String msg) {
        d(msg);
    }

    public void e(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg);
    }

    public void e(String tag, String method, int line, String source, String msg) {
        write(Log.ERROR, tag, method + "(" + source + ":" + line + ") " + msg);
    }

    /** A failed step: name, what failed, its code and detail; answers the line it wrote. */
    public String logFailure(String name, String what, int code, String detail) {
        String line = name + " " + what + " code=" + code + " " + detail;
        write(Log.ERROR, DEFAULT_TAG, line);
        return line;
    }

    public void error(String tag, Throwable t) {
        write(Log.ERROR, tag, stackTrace(t));
    }

    public void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /** An error of a request (or any throwable) with its trace, as error(tag, t). */
    public void logError(String tag, Throwable t) {
        error(tag, t);
    }

    public void writeError(String tag, Throwable t) {
        write(Log.ERROR, tag, stackTrace(t));
    }

    public void logException(String tag, Throwable t) {
        write(Log.ERROR, tag, stackTrace(t));
    }

    public void logException(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg + "\n" + stackTrace(t));
    }

    public void logThrowable(String tag, Throwable t) {
        logException(tag, t);
    }

    public void writeException(String tag, Throwable t) {
        logException(tag, t);
    }

    /** An event line: where it happened, the event, its code and two values. */
    public void logEvent(String where, String event, int code, String value1, String value2) {
        log(DEFAULT_TAG, where + " " + event + " code=" + code + " " + value1 + " " + value2);
    }
}
