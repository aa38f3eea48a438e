package com.qihoo.antispam.device;

import org.json.JSONArray;

import android.content.Context;
import java.util.ArrayList;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class SystemInfoUtils {
    public static ArrayList<String> getBluetoothAddresses(Context arg0) { return null; }
    public static ArrayList<String> getInputMethods(Context arg0) { return null; }
    public static String executeCommand(String arg0) { return null; }
    public static int getAccountCount(Context arg0) { return 0; }
    public static JSONArray getCameraInfo(Context arg0) { return null; }
    public static int getKernelVersion() { return 0; }
    public static int getNetworkInfo(Context arg0) { return 0; }
    public static int getSensorList(Context arg0) { return 0; }
    public static int getSystemUptime(Context arg0) { return 0; }
    public static ArrayList<Integer> getUidList(Context arg0) { return null; }
    public static int getUsbState(Context arg0) { return 0; }
    public static int getWifiMacAddress(Context arg0) { return 0; }
}
