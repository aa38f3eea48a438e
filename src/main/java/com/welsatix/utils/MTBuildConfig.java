package com.welsatix.utils;

/**
 * Build switches of the engine layer: DEBUG turns on its debug logs and toasts, SAVELOG also
 * writes its logs to a file. Both are off in a release build.
 */
public final class MTBuildConfig {

    public static final boolean DEBUG = false;

    public static final boolean SAVELOG = false;

    private MTBuildConfig() {
    }
}
