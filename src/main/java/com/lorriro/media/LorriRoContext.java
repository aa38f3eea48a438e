/*
 * Thin Java front for a native logging context: init passes the log folder, level, mode and file
 * limits to native code and returns its result, and uninit ends it.
 */
package com.lorriro.media;

public class LorriRoContext {
    private static final String TAG = LorriRoContext.class.getSimpleName();

    public final static int LORRIRO_LOG_CONSOLE = 2;
    public final static int LORRIRO_LOG_FILE = 4;

    /**
     * Returns the native result unchanged. LorriRoContextSingleton treats negative values as
     * failure.
     */
    public int init(String logRootFolder, int logLevel, int logMode, int fileSize, int fileCount) {
        return nativeContextInit(logRootFolder, logLevel, logMode, fileSize, fileCount);
    }

    /**
     * Returns the native result; LorriRoContextSingleton ignores it.
     */
    public int uninit() {
        return nativeContextUninit();
    }

    private native int nativeContextInit(String logRootFolder, int logLevel, int logMode, int fileSize, int fileCount);
    private native int nativeContextUninit();
}
