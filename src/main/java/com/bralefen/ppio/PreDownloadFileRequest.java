package com.bralefen.ppio;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;

import java.io.File;

/**
 * Builder of a file download: the URL, the path the file is saved to and the listener, then
 * start() sends it as a DownloadFileRequest over HttpClient. The listener gets the
 * saved file or the failure as a DownloadFileRequest delivers them.
 */
public class PreDownloadFileRequest {

    private String url;
    private String savePath;
    private HttpListener<File> listener;

    public PreDownloadFileRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /** The path the file is saved to. */
    public PreDownloadFileRequest setFilePath(String path) {
        this.savePath = path;
        return this;
    }

    public PreDownloadFileRequest setListener(HttpListener<File> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends the download. A request without URL or save path is not sent: the listener gets the
     * failure and the result is null.
     */
    public HttpTask start() {
        if (url == null || url.isEmpty() || savePath == null || savePath.isEmpty()) {
            if (listener != null) {
                listener.onFailure(new HttpError("download without url or save path"));
            }
            return null;
        }
        final File target = new File(savePath);
        return HttpClient.executeAsync(new DownloadFileRequest(url, listener) {
            @Override
            public File getTargetFile() {
                return target;
            }
        });
    }
}
