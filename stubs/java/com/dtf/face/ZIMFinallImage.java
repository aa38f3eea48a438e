package com.dtf.face;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ZIMFinallImage {
    public static ZIMFinallImage getInstance() { return new ZIMFinallImage(); }
    public static void init() {}
    public static void release() {}
}
