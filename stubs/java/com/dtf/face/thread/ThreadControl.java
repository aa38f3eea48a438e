package com.dtf.face.thread;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ThreadControl {
    public static void execute(Runnable arg0) {}
    public static void shutdown() {}
}
