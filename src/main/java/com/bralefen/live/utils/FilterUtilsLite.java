/*
 * Resolves filter resource paths under a "filter/" folder in the app directory and caches that
 * folder path on first use. getFilterPath returns an empty string for an empty name. It also logs
 * when the validator finds no usable resource, and still returns that empty result.
 */
package com.bralefen.live.utils;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;

public class FilterUtilsLite {
    private static String filterDir;

    public static String getFilterDir() {
        if (filterDir == null) {
            filterDir = AppEnvLite.getAppDir() + "filter/";
        }
        return filterDir;
    }

    public static String getFilterPath(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return "";
        }
        String filterPath = FilterResourceValidator.getValidResourcePath(getFilterDir(), filterName);
        if (filterPath.isEmpty()) {
            LogManagerLite.getInstance().log("FilterUtilsLite", "Basic filter resource unavailable");
        }
        return filterPath;
    }
}
