package com.dtf.face.utils;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class LogUtils {
    public static boolean needLog() { return false; }
    public static void save(String arg0, String arg1, String arg2) {}
}
