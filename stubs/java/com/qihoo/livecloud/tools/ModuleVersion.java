package com.qihoo.livecloud.tools;

/**
 * Stand-in for the live-cloud SDK's module-version registry (the SDK is not served by any
 * registry): each module records its version when it starts, for the statistics.
 */
public class ModuleVersion {
    private static volatile String recorderVersion;
    private static volatile String playerVersion;
    private static volatile String hostinVersion;
    private static volatile String localServerVersion;

    public static void setRecorderVersion(String v) { recorderVersion = v; }

    public static void setPlayerVersion(String v) { playerVersion = v; }

    public static void setHostinVersion(String v) { hostinVersion = v; }

    public static void setLocalServerVersion(String v) { localServerVersion = v; }

    public static String getRecorderVersion() { return recorderVersion; }

    public static String getPlayerVersion() { return playerVersion; }

    public static String getHostinVersion() { return hostinVersion; }

    public static String getLocalServerVersion() { return localServerVersion; }
}
