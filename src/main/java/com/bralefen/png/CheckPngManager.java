package com.bralefen.png;

import java.io.File;
import java.util.Arrays;

/**
 * Tells which image file shows that an unpacked resource folder is complete: the first ".png"
 * file of the folder in name order. A folder without one gives "", so a check of that name fails
 * and the folder is fetched again.
 */
public final class CheckPngManager {
    private CheckPngManager() {
    }

    public static String getCheckFileName(String folderPath) {
        if (folderPath == null) {
            return "";
        }
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return "";
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                return file.getName();
            }
        }
        return "";
    }
}
