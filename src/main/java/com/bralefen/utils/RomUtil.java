package com.bralefen.utils;

import android.os.Build;

/** Which vendor's system the device runs. */
public class RomUtil {

    /** Huawei's EMUI (and Honor's devices, which ship it). */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
