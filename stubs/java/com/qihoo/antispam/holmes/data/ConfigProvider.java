package com.qihoo.antispam.holmes.data;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class ConfigProvider {
    public static ConfigProvider getInstance() { return null; }
    public static String getConfigJson() { return null; }
}
