package com.bralefen.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.ZipUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.SecurityUtils;

import java.io.File;

/**
 * Downloads a {@link CommonDownloadInfo} through the app's file request: the listener hears the
 * start (posted to the main thread), then either the success with the saved file (the unpacked
 * folder for a zip) or the failure. A file whose MD5 differs from the expected one is deleted and
 * fails.
 */
public class CommonDownloadManager {

    private static final CommonDownloadManager INSTANCE = new CommonDownloadManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static CommonDownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final CommonDownloadInfo info, final CommonDownloadListener listener) {
        if (listener != null) {
            // Told on the main thread after this call returns, so the caller has handed the
            // request over first.
            MAIN.post(() -> listener.onDownloadStart(info));
        }
        new PreDownloadFileRequest()
                .setUrl(info.url)
                .setFilePath(info.path)
                .setListener(new FileRequestListener<File>() {
                    private File result;
                    private HttpError error;

                    @Override
                    public void onAsyncResponse(File file) {
                        try {
                            result = finish(info, file);
                        } catch (HttpError e) {
                            error = e;
                        }
                    }

                    @Override
                    public void onResponse(File file) {
                        if (listener == null) {
                            return;
                        }
                        if (error != null) {
                            listener.onDownloadFailed(info, error);
                        } else {
                            listener.onDownloadSuccess(info, result);
                        }
                    }

                    @Override
                    public void onFailure(HttpError e) {
                        FileUtilsLite.deleteRecursive(info.path);
                        if (listener != null) {
                            listener.onDownloadFailed(info, e);
                        }
                    }
                })
                .start();
    }

    /** Checks the saved file's MD5 and unpacks it when asked; gives the file the listener gets. */
    static File finish(CommonDownloadInfo info, File file) throws HttpError {
        if (file == null || !file.exists()) {
            throw new HttpError("download saved no file: " + info.url);
        }
        if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(SecurityUtils.getFileMd5(file))) {
            FileUtilsLite.deleteRecursive(file.getAbsolutePath());
            throw new HttpError("md5 mismatch: " + info.url);
        }
        if (!info.needUnzip) {
            return file;
        }
        try {
            ZipUtils.unzip(file.getAbsolutePath(), info.unzipPath);
        } catch (Exception e) {
            throw new HttpError(e);
        } finally {
            FileUtilsLite.deleteRecursive(file.getAbsolutePath());
        }
        return new File(info.unzipPath);
    }

    /** What a download tells its caller; each callback does nothing unless overridden. */
    public static class CommonDownloadListener {
        protected final CommonDownloadInfo info;

        public CommonDownloadListener(CommonDownloadInfo info) {
            this.info = info;
        }

        public void onDownloadStart(CommonDownloadInfo info) {
        }

        public void onDownloadSuccess(CommonDownloadInfo info, File file) {
        }

        public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
        }
    }
}
