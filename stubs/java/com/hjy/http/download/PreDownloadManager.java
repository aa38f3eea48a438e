// Stand-in for the outside download library's manager: one shared instance handing out the
// downloader.
package com.hjy.http.download;

public class PreDownloadManager {
    private static final PreDownloadManager INSTANCE = new PreDownloadManager();

    private final FileDownloader downloader = new FileDownloader();

    public static PreDownloadManager getInstance() {
        return INSTANCE;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }
}
