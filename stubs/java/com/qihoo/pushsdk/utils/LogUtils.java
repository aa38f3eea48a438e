package com.qihoo.pushsdk.utils;

/** Stand-in of the push SDK's network layer (not served): connects nothing, holds only what the app calls. */
public class LogUtils {
    public static void d(String arg0, String arg1) {}
}
