package com.dtf.face.utils;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ProguardCheckUtil {
    public static String checkForInit() { return null; }
    public static String checkForVerify() { return null; }
    public static String checkClass() { return null; }
}
