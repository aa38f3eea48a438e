package tech.renlefen.mgp.logger;

import android.util.Log;

/**
 * Stand-in for the game SDK's runtime logger: debug, warning and error lines go to Android's log.
 */
public final class SudLogger {
    private SudLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
