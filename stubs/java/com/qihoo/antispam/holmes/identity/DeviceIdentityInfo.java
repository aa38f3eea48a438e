package com.qihoo.antispam.holmes.identity;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class DeviceIdentityInfo {
    public static int getBootId(Context arg0) { return 0; }
    public static int getBootTime(Context arg0) { return 0; }
    public static int getBuildBrand() { return 0; }
    public static int getBuildHardware() { return 0; }
    public static int getBuildManufacturer() { return 0; }
    public static int getBuildModel() { return 0; }
    public static int getBuildSerial(Context arg0) { return 0; }
    public static int getKernelName() { return 0; }
}
