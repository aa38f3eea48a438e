package com.lorriro.media;

import com.ralrito.utils.LogDebug;

/**
 * Keeps at most one LorriRoContext per process. init and uninit are serialized on m_sync.
 */
public class LorriRoContextSingleton {
    private static final String TAG = LorriRoContextSingleton.class.getSimpleName();
    private static LorriRoContext m_context;

    private final static Object m_sync = new Object();

    public static int init(String logRootFolder, int logLevel, int logMode, int fileSize, int fileCount) {
        synchronized (m_sync) {
            // Only the first call that succeeds applies its arguments; a failed one leaves no
            // context, so the next call tries again. Later calls log and return 0 without passing
            // the new values on.
            if (m_context == null) {
                LogDebug.i(TAG, "context init enter " +
                        "dir " + logRootFolder +
                        " level " + logLevel +
                        " mode " + logMode +
                        " max_size " + fileSize +
                        " max_files " + fileCount);
                m_context = new LorriRoContext();
                int ret = m_context.init(logRootFolder, logLevel, logMode, fileSize, fileCount);
                if (ret < 0) {
                    LogDebug.i(TAG, "context init error");
                    m_context = null;
                } else {
                    LogDebug.i(TAG, "context init success");
                }
                return ret;

            }
            else {
                LogDebug.i(TAG, "context is already init, direct return");
                return 0;
            }
        }
    }

    /**
     * Returns 0 even if nothing was initialized, and ignores the native uninit result.
     */
    public static int uninit() {
        synchronized (m_sync) {
            if (m_context != null) {
                LogDebug.i(TAG, "context uninit enter");
                m_context.uninit();
                m_context = null;
                LogDebug.i(TAG, "context uninit end");
            }
            return 0;
        }
    }
}
