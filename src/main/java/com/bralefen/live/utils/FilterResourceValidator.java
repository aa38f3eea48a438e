package com.bralefen.live.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks that a filter resource is present under the filter folder.
 */
public class FilterResourceValidator {

    /**
     * The resource's absolute path when a non-empty file or folder of that name exists under dir,
     * else "".
     */
    public static String getValidResourcePath(String dir, String filterName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filterName)) {
            return "";
        }
        File file = new File(dir, filterName);
        if (file.isDirectory()) {
            String[] children = file.list();
            return children != null && children.length > 0 ? file.getAbsolutePath() : "";
        }
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }
}
