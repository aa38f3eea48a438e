package com.qihoo.antispam.util;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class AppInfoUtils {
    public static String getAppChannel(Context arg0, String arg1) { return null; }
}
