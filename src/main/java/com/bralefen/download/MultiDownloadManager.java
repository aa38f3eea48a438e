package com.bralefen.download;

import android.text.TextUtils;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.SecurityUtils;

import java.io.File;

/**
 * Downloads a {@link CommonDownloadInfo} through the app's file request and tells the listener on
 * the download's own thread: the saved file, or the url that failed. A file whose MD5 differs from
 * the expected one is deleted and fails.
 */
public class MultiDownloadManager {

    private static final MultiDownloadManager INSTANCE = new MultiDownloadManager();

    public static MultiDownloadManager getInstance() {
        return INSTANCE;
    }

    public interface MultiDownloadListener {
        void onLoadFailed(String url);

        void onAsyncLoadSuccess(String url, File file);
    }

    public void download(final CommonDownloadInfo info, final MultiDownloadListener listener) {
        new PreDownloadFileRequest()
                .setUrl(info.url)
                .setFilePath(info.path)
                .setListener(new FileRequestListener<File>() {
                    @Override
                    public void onAsyncResponse(File file) {
                        if (file == null || !file.exists()
                                || (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(SecurityUtils.getFileMd5(file)))) {
                            FileUtilsLite.deleteRecursive(info.path);
                            if (listener != null) {
                                listener.onLoadFailed(info.url);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onAsyncLoadSuccess(info.url, file);
                        }
                    }

                    @Override
                    public void onResponse(File file) {
                    }

                    @Override
                    public void onFailure(HttpError e) {
                        FileUtilsLite.deleteRecursive(info.path);
                        if (listener != null) {
                            listener.onLoadFailed(info.url);
                        }
                    }
                })
                .start();
    }
}
