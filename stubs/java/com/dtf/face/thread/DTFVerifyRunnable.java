package com.dtf.face.thread;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public abstract class DTFVerifyRunnable implements Runnable {
    public static final int DEFAULT = 0;

    public DTFVerifyRunnable(int priority) {
    }
}
