package com.dtf.face.security;

import android.content.Context;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class SecurityExt {
    public static String getFaceGuardVersion() { return null; }
    public static void init(Context arg0, boolean arg1) {}
}
