package com.bralefen.utils;

import android.util.Log;

import com.engine.logfile.LogManagerLite;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * The app's logcat logger. Every level writes through android.util.Log; logMessage and logError
 * (the calls behind com.engine.logfile.logMessage/logError) also go to the log file of
 * LogManagerLite. Messages given as several parts are joined; a format with arguments is formatted.
 */
public class LivingLog {

    private static final String DEFAULT_TAG = "LivingLog";

    /** Debug and verbose lines are written when the build prints logs (BuildConfig.PRINT_LOG). */
    private static final boolean debug = com.bralefen.BuildConfig.PRINT_LOG;

    /** Whether this is a debug build. */
    public static boolean isDebug() {
        return com.bralefen.BuildConfig.DEBUG;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    /** Joins the parts; when the first part holds a format and more parts follow, formats it. */
    static String join(Object... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        if (parts.length > 1 && parts[0] instanceof String && ((String) parts[0]).contains("%")) {
            Object[] args = new Object[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            try {
                return String.format(Locale.US, (String) parts[0], args);
            } catch (RuntimeException ignored) {
                // not a format after all: joined below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof Throwable ? getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }

    private static void write(int priority, String tag, String msg, Throwable t) {
        if (priority < Log.INFO && !debug) {
            return;
        }
        String text = msg == null ? "null" : msg;
        if (t != null) {
            text = text + '\n' + getStackTraceString(t);
        }
        Log.println(priority, tag(tag), text);
    }

    public static void v(String tag, Object... msg) {
        write(Log.VERBOSE, tag, join(msg), null);
    }

    public static void verbose(String tag, Object... msg) {
        v(tag, msg);
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, join(msg), null);
    }

    public static void debug(String tag, Object... msg) {
        d(tag, msg);
    }

    public static void log(String tag, Object... msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void debugWithStack(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, join(msg), null);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, Object... msg) {
        write(Log.WARN, tag, join(msg), null);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, join(msg), null);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, t == null ? null : t.getMessage(), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void formatLog(String tag, String format, Object... args) {
        d(tag, String.format(Locale.US, format, args));
    }

    /** Logs and appends the line to the log file. */
    public static void logMessage(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
        LogManagerLite.getInstance().log(tag(tag), msg);
    }

    public static void logError(String tag, String msg) {
        logError(tag, msg, null);
    }

    /** Logs and appends the line (with the stack trace of t) to the log file. */
    public static void logError(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
        LogManagerLite.getInstance().log(tag(tag), t == null ? msg : msg + '\n' + getStackTraceString(t));
    }

    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getStackTraceString() {
        return getCallStack();
    }

    public static String getStackTrace(Throwable t) {
        return getStackTraceString(t);
    }

    public static String getStackTrace() {
        return getCallStack();
    }

    /** The calling thread's stack, without the frames of this class. */
    public static String getCallStack() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String cls = element.getClassName();
            if (cls.equals(Thread.class.getName()) || cls.equals(LivingLog.class.getName())) {
                continue;
            }
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    /** "Class.method(File:line)" of the method that called the caller of this method. */
    public static String getCallerInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int seen = 0;
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (cls.equals(Thread.class.getName()) || cls.equals(LivingLog.class.getName())) {
                continue;
            }
            if (++seen == 2) {
                return element.toString();
            }
        }
        return "";
    }

    public static String getDebugInfo() {
        return "thread=" + Thread.currentThread().getName() + ", caller=" + getCallerInfo();
    }
}
