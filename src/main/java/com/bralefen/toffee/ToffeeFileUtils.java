package com.bralefen.toffee;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * Directories of the toffee video effects: downloaded effect resources, temporary files
 * (covers, frame grabs) and thumbnail strips. All live under the app's base directory.
 */
public class ToffeeFileUtils {

    private static final String ROOT = "toffee" + File.separator;

    /**
     * Where downloaded effect resources are unpacked. Not created here: a missing directory
     * tells callers that every cached resource is gone.
     */
    public static String getResourceDir() {
        return FileUtilsLite.getBaseDir() + ROOT + "resource" + File.separator;
    }

    /** Temporary directory, created when absent; ends with a separator. */
    public static String getTempDir() {
        return ensure(FileUtilsLite.getBaseDir() + ROOT + "temp" + File.separator);
    }

    /** A file in the temporary directory; its parent is where frame grabs are written. */
    public static String getTempFilePath(Context context) {
        return getTempDir() + "toffee_tmp_" + System.currentTimeMillis();
    }

    /** A file in the thumbnail directory; its parent is where thumbnails are written. */
    public static String getThumbFilePath(Context context) {
        String dir = ensure(FileUtilsLite.getBaseDir() + ROOT + "thumb" + File.separator);
        return dir + "thumb_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Moves source to target, creating target's directory. Falls back to copy and delete
     * when a rename is not possible (e.g. across file systems).
     */
    public static boolean moveFile(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        File from = new File(source);
        if (!from.exists()) {
            return false;
        }
        File to = new File(target);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        if (FileUtilsLite.copyFile(from, to)) {
            return from.delete();
        }
        return false;
    }

    private static String ensure(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtilsLite.createNoMediaFile(dir);
        return dir;
    }
}
