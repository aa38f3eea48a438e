package com.welsatix.utils;

import java.io.File;
import java.io.IOException;

/** File helpers of the render engine's folders. */
public class MTFileUtils {

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Puts an empty ".nomedia" file into the folder, so the gallery skips it. */
    public static void createNoMediaFile(String dir) {
        if (!createDir(dir)) {
            return;
        }
        File marker = new File(dir, ".nomedia");
        try {
            marker.createNewFile();
        } catch (IOException ignored) {
            // the folder stays visible to the gallery
        }
    }
}
