package com.bralefen.download;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * Downloads a {@link CommonDownloadInfo} through the app's file request and tells the listener on
 * the download's own thread: the saved file, or the url that failed. The file is checked as
 * {@link CommonDownloadManager} checks it (MD5, unpacking when asked).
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
                        File result;
                        try {
                            result = CommonDownloadManager.finish(info, file);
                        } catch (HttpError e) {
                            FileUtilsLite.deleteRecursive(info.path);
                            if (listener != null) {
                                listener.onLoadFailed(info.url);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onAsyncLoadSuccess(info.url, result);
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
