// Stand-in for the outside download library's downloader: fetches a file over HTTP (OkHttp) into
// a temporary file beside the target and renames it into place when complete.
package com.hjy.http.download;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_IO = 2;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads {@code url} to {@code target} on the calling thread. Returns the file, or null
     * when the download failed (the listener, if any, is told either way).
     */
    public File downloadSync(File target, String id, String url, OnDownloadingListener listener,
                             OnDownloadProgressListener progressListener) {
        FileDownloadTask task = new FileDownloadTask(new FileDownloadInfo(id, url, target));
        File temporary = new File(target.getPath() + ".tmp");
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("http " + response.code());
                }
                long total = body.contentLength();
                long current = 0;
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temporary)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        task.setProgress(current, total);
                        if (progressListener != null) {
                            progressListener.a(task, current, total);
                        }
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target.getName());
            }
            if (!temporary.renameTo(target)) {
                throw new IOException("cannot rename to " + target.getName());
            }
        } catch (Exception e) {
            temporary.delete();
            if (listener != null) {
                listener.onDownloadFailed(task, e instanceof IOException ? ERROR_IO : ERROR_NETWORK, e.getMessage());
            }
            return null;
        }
        if (listener != null) {
            listener.onDownloadSuccess(task, target);
        }
        return target;
    }
}
