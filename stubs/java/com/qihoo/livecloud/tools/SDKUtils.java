package com.qihoo.livecloud.tools;

import android.content.Context;

/** Stand-in for the live-cloud SDK's native-library loader (the SDK is not served by any registry). */
public class SDKUtils {
    /** Loads lib{name}.so; false when the library is not there (as on a machine without the SDK's natives). */
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Logger.w("SDKUtils", "loadLibrary " + name + " failed: " + t);
            return false;
        }
    }
}
