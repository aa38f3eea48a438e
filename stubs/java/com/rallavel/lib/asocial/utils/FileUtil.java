// Stand-in for the social library's file downloader: copies a network file into the cache folder
// on a worker thread and hands its local path (the url itself when it can't be had) to the
// listener on the main thread.
package com.rallavel.lib.asocial.utils;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtil {

    public interface DownloadListener {
        void onDownloadFinished(String path);
    }

    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = url;
                File file = new File(AppEnvLite.getContext().getCacheDir(), "share_" + Integer.toHexString(url.hashCode()));
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    path = file.getAbsolutePath();
                } catch (Exception ignored) {
                }
                final String result = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFinished(result);
                        }
                    }
                });
            }
        }, "share-download").start();
    }
}
