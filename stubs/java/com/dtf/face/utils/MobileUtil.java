package com.dtf.face.utils;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class MobileUtil {
    public static int getDeviceLevel() { return 0; }
}
