package com.qihoo.antispam.util;

import android.content.Context;
import java.util.ArrayList;
import java.util.Set;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class SettingsInfoUtils {
    public static ArrayList<String> getIdList(Context arg0) { return null; }
    public static Set<String> getEnabledListeners(Context arg0) { return null; }
    public static Set<String> getSecureStringSet(Context arg0) { return null; }
    public static String getGlobalSettings(Context arg0) { return null; }
    public static int getSettingsValue(Context arg0, String arg1) { return 0; }
}
