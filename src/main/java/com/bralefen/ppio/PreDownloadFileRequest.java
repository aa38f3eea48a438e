package com.bralefen.ppio;

import com.bralefen.network.HttpClient;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.FileRequestListener;

import java.io.File;

/**
 * Downloads a resource ahead of its use: the address, the file it is saved to and the listener
 * are set one by one, then {@link #start()} starts the download (a DownloadFileRequest: the
 * listener gets the saved file first on the network thread, then on the main thread).
 */
public class PreDownloadFileRequest {

    private String url;
    private String savePath;
    private FileRequestListener<File> listener;

    public PreDownloadFileRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public PreDownloadFileRequest setFilePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public PreDownloadFileRequest setListener(FileRequestListener<File> listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final File target = savePath == null ? null : new File(savePath);
        DownloadFileRequest request = new DownloadFileRequest(url, listener) {
            @Override
            public File getTargetFile() {
                return target;
            }
        };
        HttpClient.executeAsync(request);
    }
}
