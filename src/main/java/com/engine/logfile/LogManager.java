package com.engine.logfile;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The main log of the app: the file log of {@link LogManagerLite} plus the upload of the log
 * files. uploadLog packs the log folder into one zip and POSTs it to the upload address set with
 * {@link #setUploadUrl}; the listener hears the outcome on the main thread.
 */
public class LogManager extends LogManagerLite {

    public interface UploadLogListener {
        void onSuccess(String url);

        void onFailed();
    }

    private static volatile LogManager instance;

    private volatile UploadLogListener uploadLogListener;
    private volatile String uploadUrl;

    protected LogManager() {
    }

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    public static LogManager getLogger() {
        return getInstance();
    }

    public static LogManagerLite getLite() {
        return LogManagerLite.getInstance();
    }

    public static LogManagerLite lite() {
        return LogManagerLite.getInstance();
    }

    public void setUploadLogListener(UploadLogListener listener) {
        uploadLogListener = listener;
    }

    /** Where uploadLog sends the packed logs (no upload happens while it is unset). */
    public void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /**
     * Packs the log folder into log_UID_TYPE.zip and uploads it on a background thread; the
     * third argument is passed on as the "force" query parameter.
     */
    public void uploadLog(final String uid, final int type, final boolean force) {
        final UploadLogListener listener = uploadLogListener;
        new Thread(() -> {
            String result = null;
            try {
                flush(2000);
                File zip = new File(new File(getLogFolderPath()).getParentFile(), "log_" + uid + "_" + type + ".zip");
                ZipUtils.zip(getLogFolderPath(), zip.getAbsolutePath());
                String target = uploadUrl;
                if (target != null) {
                    result = post(target + (target.contains("?") ? "&" : "?") + "uid=" + uid + "&type=" + type
                            + "&force=" + force, zip);
                }
            } catch (IOException e) {
                logException("LogManager", "uploadLog", e);
            }
            final String url = result;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (url != null) {
                        listener.onSuccess(url);
                    } else {
                        listener.onFailed();
                    }
                });
            }
        }, "log-upload").start();
    }

    /** POSTs the file; returns the response body (the stored file's address) on HTTP 2xx. */
    private static String post(String target, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/zip");
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(file.toPath(), out);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                return null;
            }
            return new String(readAll(connection.getInputStream()), "UTF-8").trim();
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        try (java.io.InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
