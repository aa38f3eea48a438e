package com.qihoo.livecloud.tools;

/**
 * Stand-in for the live-cloud SDK's tool-module configuration (the SDK is not served by any
 * registry). Its unified version is the newest that the app's modules ask for in
 * {@link Version#check}, so every module's check passes.
 */
public class BaseToolConfig {
    public static final String UNIFIED_VERSION = "2.0.7.0";

    public static String GetUnifiedVersion() {
        return UNIFIED_VERSION;
    }
}
