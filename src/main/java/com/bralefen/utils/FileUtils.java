package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * File helpers on top of {@link FileUtilsLite}: folders of downloads and gift effects, text files,
 * zip archives and image downloads into the cache.
 */
public class FileUtils extends FileUtilsLite {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Told on the main thread where a downloaded image lies, or why it failed. */
    public interface ImageDownloadListener {
        void onSuccess(String path);

        /** code: 1 bad url, 2 network or HTTP error, 3 the file could not be written. */
        void onFailed(int code);
    }

    private static String storageDir(String name) {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + name + File.separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /** The folder of downloaded resource packages (ends with a separator). */
    public static String getDownloadDir() {
        return storageDir("download");
    }

    /** The folder of gift effect packages (ends with a separator). */
    public static String getGiftEffectDir() {
        return storageDir("giftEffect");
    }

    /** Creates the folder and its parents. */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            deleteRecursive(file);
        }
    }

    /** The text of the file, or null when it cannot be read. */
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return readTextFile(path);
    }

    public static String readFileContent(String path) {
        return readFile(path);
    }

    public static String readFileText(String path) {
        return readFile(path);
    }

    /** Lets the gallery see a saved picture. */
    public static void notifyGallery(String path) {
        if (!TextUtils.isEmpty(path)) {
            scanMediaFile(path);
        }
    }

    /** Unpacks the archive into the folder, dropping prefix from the entries' paths; false on failure. */
    public static boolean unzip(String zipFile, String destDir, String prefix) {
        if (TextUtils.isEmpty(zipFile) || TextUtils.isEmpty(destDir) || !new File(zipFile).isFile()) {
            return false;
        }
        createDir(destDir);
        if (TextUtils.isEmpty(prefix)) {
            return unzipFile(zipFile, destDir.endsWith(File.separator) ? destDir : destDir + File.separator);
        }
        return extractZipWithPrefix(zipFile, destDir, prefix);
    }

    /**
     * Downloads the image into the cache (one file per url, named by its MD5) on a worker thread;
     * an image already there is not fetched again.
     */
    public static void downloadImage(final String url, final ImageDownloadListener listener) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            notifyFailed(listener, 1);
            return;
        }
        final File target = new File(storageDir("images"), MD5Util.md5(url));
        if (target.isFile() && target.length() > 0) {
            notifySuccess(listener, target.getPath());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        notifyFailed(listener, 2);
                        return;
                    }
                    File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
                    try (InputStream in = response.body().byteStream()) {
                        writeStreamToFile(part.getPath(), in);
                    }
                    if (part.length() == 0 || !part.renameTo(target)) {
                        part.delete();
                        notifyFailed(listener, 3);
                        return;
                    }
                    notifySuccess(listener, target.getPath());
                } catch (IOException e) {
                    notifyFailed(listener, 2);
                }
            }
        }, "FileUtils-download").start();
    }

    private static void notifySuccess(final ImageDownloadListener listener, final String path) {
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(path);
                }
            });
        }
    }

    private static void notifyFailed(final ImageDownloadListener listener, final int code) {
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(code);
                }
            });
        }
    }
}
