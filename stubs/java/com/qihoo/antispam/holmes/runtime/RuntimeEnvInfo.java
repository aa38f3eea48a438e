package com.qihoo.antispam.holmes.runtime;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class RuntimeEnvInfo {
    public static String getRuntimeEnv(Context arg0) { return null; }
    public static void refresh() {}
}
