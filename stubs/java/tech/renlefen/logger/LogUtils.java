package tech.renlefen.logger;

import android.util.Log;

/**
 * Stand-in for the game SDK's logger (the SDK is not in the build): every line goes to Android's
 * log under the configured global tag and the caller's tag; nothing is written to a file or sent.
 */
public final class LogUtils {
    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    /** The logger's settings; globalTag prefixes every line. */
    public static final class Config {
        public String globalTag = "util";
    }

    public static Config getConfig() {
        return CONFIG;
    }

    private static String tag(String tag) {
        return CONFIG.globalTag + "-" + tag;
    }

    /** A journal line of the bridge. */
    public static void j(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    /** A line that the SDK keeps in its log file; here it goes to the log like the others. */
    public static void file(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    /** " name:value", the form the SDK appends parameters to a line in. */
    public static String formatParam(String name, Object value) {
        return " " + name + ":" + value;
    }

    /** Same as formatParam. */
    public static String a(String name, Object value) {
        return formatParam(name, value);
    }

    public static String getStackTraceString(Throwable t) {
        return t == null ? "" : Log.getStackTraceString(t);
    }

    /** Same as getStackTraceString. */
    public static String m(Throwable t) {
        return getStackTraceString(t);
    }

    /** Same as getStackTraceString. */
    public static String formatThrowable(Throwable t) {
        return getStackTraceString(t);
    }
}
