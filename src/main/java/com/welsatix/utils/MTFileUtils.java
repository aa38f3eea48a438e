package com.welsatix.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers of the engine layer: paths are plain strings; text is UTF-8. */
public final class MTFileUtils {
    private static final String TAG = "MTFileUtils";

    private MTFileUtils() {
    }

    /** Whether a file or directory exists at path. */
    public static boolean isPathExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** Whether a regular file exists at path. */
    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Puts an empty ".nomedia" file into dir, so media scanners skip it. */
    public static boolean createNoMediaFile(String dir) {
        if (!createDir(dir)) {
            return false;
        }
        File marker = new File(dir, ".nomedia");
        try {
            return marker.exists() || marker.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createNoMediaFile error: " + e);
            return false;
        }
    }

    /** The whole file as text, or null when it can't be read. */
    public static String readFile(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFile error: " + e);
            return null;
        }
    }

    /** Writes text to path, replacing the file and creating its directory; true on success. */
    public static boolean writeFileString(String path, String text) {
        if (path == null || path.isEmpty() || text == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFileString error: " + e);
            return false;
        }
    }

    /** Deletes the file, or the directory with everything in it; true when nothing is left. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    /** Deletes every entry of dir whose name starts with prefix. */
    public static void deletePrefixFile(String dir, String prefix) {
        if (dir == null || prefix == null) {
            return;
        }
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(prefix)) {
                delete(child);
            }
        }
    }

    /** Renames dir/from to dir/to, replacing an existing dir/to; true on success. */
    public static boolean renameFile(String dir, String from, String to) {
        if (dir == null || from == null || to == null) {
            return false;
        }
        File source = new File(dir, from);
        File target = new File(dir, to);
        if (!source.exists()) {
            return false;
        }
        if (target.exists()) {
            delete(target);
        }
        return source.renameTo(target);
    }
}
