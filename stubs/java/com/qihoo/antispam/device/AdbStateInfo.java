package com.qihoo.antispam.device;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class AdbStateInfo {
    public static int getAdbStatusCode(Context arg0) { return 0; }
    public static boolean isAdbEnabled(Context arg0) { return false; }
    public static boolean isUsbDebugging(Context arg0) { return false; }
}
