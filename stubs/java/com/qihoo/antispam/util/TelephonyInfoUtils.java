package com.qihoo.antispam.util;

import android.content.Context;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class TelephonyInfoUtils {
    public static Long getCellId(Context arg0) { return null; }
    public static int getDataState(Context arg0) { return 0; }
    public static int getImei(Context arg0) { return 0; }
    public static int getImsi(Context arg0) { return 0; }
    public static int getLocationAreaCode(Context arg0) { return 0; }
    public static int getNetworkCountryIso(Context arg0) { return 0; }
    public static int getNetworkOperator(Context arg0) { return 0; }
    public static int getNetworkOperatorName(Context arg0) { return 0; }
    public static int getPhoneType(Context arg0) { return 0; }
    public static int getSimOperator(Context arg0) { return 0; }
    public static int getSimSerialNumber(Context arg0) { return 0; }
}
