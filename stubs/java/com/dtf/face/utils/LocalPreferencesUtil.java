package com.dtf.face.utils;

import android.content.Context;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class LocalPreferencesUtil {
    public static String getString(String arg0, Object arg1) { return null; }
    public static void init(Context arg0) {}
}
