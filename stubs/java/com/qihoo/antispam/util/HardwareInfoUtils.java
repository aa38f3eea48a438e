package com.qihoo.antispam.util;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class HardwareInfoUtils {
    public static String getAndroidId(Context arg0) { return null; }
    public static String getCpuArchitecture() { return null; }
    public static String getCpuModel() { return null; }
    public static String getDeviceId(Context arg0) { return null; }
    public static String getHardwareName(Context arg0) { return null; }
    public static int getCpuCoreCount() { return 0; }
    public static String getMachineId() { return null; }
    public static int getNetworkType(Context arg0) { return 0; }
    public static int getProperty(String arg0, String arg1) { return 0; }
    public static int getSimSerial(Context arg0) { return 0; }
}
