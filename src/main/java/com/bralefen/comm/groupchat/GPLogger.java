/*
 * Static logging front end. Each level method does nothing while FeatureSwitch.isLogEnabled() is
 * false. Otherwise it echoes the message to Android logcat at the matching level only when
 * JhFlag.isDebug() is true, then passes it with a one-letter level prefix such as "E: " to one
 * shared LoggerBase created with the name "GP". flush forwards a path to that same instance.
 */
package com.bralefen.comm.groupchat;

import android.util.Log;

import com.bralefen.comm.common.FeatureSwitch;
import com.bralefen.comm.common.JhFlag;
import com.bralefen.comm.common.LoggerBase;

public class GPLogger extends LoggerBase {
    /**
     * Every static method writes through this single instance, so all levels share one LoggerBase
     * state.
     */
    private static final LoggerBase logger = new GPLogger();

    public GPLogger() {
        super("GP");
    }

    public static void flush(String path) {
        logger.log(path);
    }

    public static void logError(String log, String info) {
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.e(log, info);
        }
        // The logcat echo and this write are independent. In a non-debug build only the write
        // happens, and the level survives only as the prefix.
        logger.write(log, "E: " + info);
    }

    public static void logInfo(String log, String info) {
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.i(log, info);
        }
        logger.write(log, "I: " + info);
    }

    public static void logDebug(String log, String info) {
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.d(log, info);
        }
        logger.write(log, "D: " + info);
    }

    public static void logVerbose(String log, String info) {
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.v(log, info);
        }
        logger.write(log, "V: " + info);
    }

    public static void logWarning(String log, String info) {
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.w(log, info);
        }
        logger.write(log, "W: " + info);
    }
}
