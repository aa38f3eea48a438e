package com.qihoo360.ld.sdk;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class LDSdk {
    public static int getSdkVersion() { return 0; }
    public static boolean isCloudConfigReady() { return false; }
}
