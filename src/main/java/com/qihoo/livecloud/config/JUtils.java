/*
 * Static checks for strings, lists and floating-point values, plus a helper for the external
 * storage root path.
 */
package com.qihoo.livecloud.config;

import android.os.Environment;

import java.util.List;

public class JUtils {

    private static String TAG = "JUtils";

    public static String getRootDir() {
        // String concatenation uses the File's path string and adds a trailing slash.
        return Environment.getExternalStorageDirectory() + "/";
    }

    public static boolean isValidString(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isValidList(List<Object> tmp) {
        // Accepts only List<Object>; a List<String> won't compile here, because Java generics are
        // invariant.
        return tmp != null && tmp.size() != 0;
    }

    public static boolean isValidValue(float f) {
        // Rejects NaN and both infinities; any finite value passes, including 0.
        return !Float.isInfinite(f) && !Float.isNaN(f);
    }

    public static boolean isValidValue(double d) {
        return !Double.isInfinite(d) && !Double.isNaN(d);
    }

    public static boolean isHttpOrHttps(String url) {
        boolean ret = false;
        if (url != null && !url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            ret = true;
        }
        return ret;
    }
}
