package com.zego.zegoavkit2.utils;

import android.content.Context;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): loads no library. */
public class SoLoadUtil {
    public static boolean loadSoFile(String fileName, Context context) { return false; }
    public static boolean loadSpecialLibrary(String path, Context context) { return false; }
}
