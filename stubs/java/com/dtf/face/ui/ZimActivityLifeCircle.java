package com.dtf.face.ui;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ZimActivityLifeCircle {
    public static ZimActivityLifeCircle getInstance() { return new ZimActivityLifeCircle(); }
    public static void finishActivities() {}
    public static boolean hasRunningActivity() { return false; }
}
