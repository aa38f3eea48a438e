package com.qihoo.antispam.util;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class LogUtils {
    public static void log(Object arg0, String arg1, String arg2) {}
}
