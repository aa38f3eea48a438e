package com.dtf.toyger.base.algorithm;

import android.content.Context;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class Toyger {
    public static void loadLibrary(Context arg0) {}
}
