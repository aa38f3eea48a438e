package com.qihoo.livecloud.utils;

import java.io.File;

/**
 * Stand-in for the live-cloud SDK's file helper (the SDK is not served by any registry): creates
 * a directory with its missing parents.
 */
public class FileUtils {

    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
