package com.ralrito.core;

import com.ralrito.utils.LogDebug;

import java.io.File;

/**
 * The engine's working context: BeginContext readies the working folder and the engine log (a
 * log style above 0 turns on debug and info lines of LogDebug), EndLoad ends the context.
 */
public class ConLoad {
    private static final String TAG = "ConLoad";

    private String m_path = null;
    private String m_logName = null;
    private int m_logStyle = 0;
    private int m_logCache = 0;

    /** Returns 0 when the working folder exists or was made, -1 otherwise. */
    public int BeginContext(String path, int logStyle, String logName, int logCache) {
        if (path == null || path.isEmpty()) {
            LogDebug.e(TAG, "BeginContext without a path");
            return -1;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogDebug.e(TAG, "BeginContext cannot make " + path);
            return -1;
        }
        m_path = path;
        m_logStyle = logStyle;
        m_logName = logName;
        m_logCache = logCache;
        if (logStyle > 0) {
            LogDebug.SetDebug();
        }
        LogDebug.i(TAG, "context at " + path + " log " + logName + " cache " + logCache);
        return 0;
    }

    public int EndLoad() {
        LogDebug.i(TAG, "context ends at " + m_path);
        m_path = null;
        m_logName = null;
        m_logStyle = 0;
        m_logCache = 0;
        return 0;
    }
}
