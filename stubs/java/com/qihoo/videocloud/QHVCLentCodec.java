package com.qihoo.videocloud;

import android.content.Context;

import java.io.File;

/** Stand-in for the SDK's second downloadable H.265 decoder plugin; it is never installed in this build. */
public class QHVCLentCodec {

    public static boolean supportLent265dec(Context context) { return false; }

    public static void downloadAndInstall(Context context) { }

    public static boolean isLentSoInApk(Context context) { return false; }

    public static String getLentSoInstallPath(Context context) { return ""; }

    public static String getPluginDir() { return "plugins" + File.separator; }
}
