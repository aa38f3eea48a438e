package com.qihoo.antispam.holmes.data;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class SystemPropertyReader {
    public static String getAppConfigJson() { return null; }
    public static String getDeviceConfigJson() { return null; }
}
