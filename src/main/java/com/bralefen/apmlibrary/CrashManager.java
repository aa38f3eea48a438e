package com.bralefen.apmlibrary;

import com.engine.logfile.LogManagerLite;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records crashes: on first use it installs an uncaught-exception handler that writes the crash
 * and the custom data set so far (the state the app was in) to the file log, waits for the line
 * to be written, then hands the crash on to the previous handler.
 */
public class CrashManager {

    private static volatile CrashManager instance;

    private final Map<String, String> customData = new TreeMap<>();

    private CrashManager() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            LogManagerLite log = LogManagerLite.getInstance();
            log.logException("Crash", "thread=" + thread.getName() + " data=" + getCustomData(), error);
            log.flush(1000);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static CrashManager getInstance() {
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    /** Sets a value that goes with any later crash report. */
    public synchronized void setCustomData(String key, String value) {
        customData.put(key, value);
    }

    private synchronized Map<String, String> getCustomData() {
        return new TreeMap<>(customData);
    }
}
