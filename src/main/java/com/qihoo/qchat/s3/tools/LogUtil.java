package com.qihoo.qchat.s3.tools;

import java.io.File;

/**
 * Log settings of the chat SDK's upload tools: the folder their log files go to, which is created
 * when it is set.
 */
public class LogUtil {

    private static volatile String logDir;

    /** An empty or null path leaves the folder unset. */
    public static void setLogDir(String dir) {
        if (dir == null || dir.isEmpty()) {
            logDir = null;
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }
}
