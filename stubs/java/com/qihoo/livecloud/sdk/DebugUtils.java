package com.qihoo.livecloud.sdk;

/**
 * Stand-in for the live-cloud SDK's debug switches (the SDK is not served by any registry): whether
 * the SDK writes its logs, and the level of its key log.
 */
public class DebugUtils {
    private boolean writeLogs;
    private int keyLogLevel;

    public void setWriteLogs(boolean writeLogs) {
        this.writeLogs = writeLogs;
    }

    public boolean isWriteLogs() {
        return writeLogs;
    }

    public void setKeyLogLevel(int keyLogLevel) {
        this.keyLogLevel = keyLogLevel;
    }

    public int getKeyLogLevel() {
        return keyLogLevel;
    }
}
