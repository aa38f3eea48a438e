package com.qihoo.antispam.util;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class PackageInfoUtils {
    public static int getAppCode(Context arg0) { return 0; }
    public static int getAppSignatureMd5(Context arg0) { return 0; }
    public static int getAppVersionCode(Context arg0) { return 0; }
    public static int getAppVersionName(Context arg0) { return 0; }
    public static int getFirstInstallTime(Context arg0) { return 0; }
    public static int getInstallerPackage(Context arg0) { return 0; }
    public static int getLastUpdateTime(Context arg0) { return 0; }
    public static android.content.pm.Signature[] getSignatures(Context arg0, String arg1) { return null; }
}
