// Stand-in for the outside download library's manager: set up with a configuration, it fetches a
// file over HTTP into place through FileDownloader (on the calling thread).
package com.hjy.http.download;

import java.io.File;

public class DownloadManager {
    private DownloadConfiguration configuration;
    private final FileDownloader downloader = new FileDownloader();

    public void init(DownloadConfiguration configuration) {
        this.configuration = configuration;
        File cacheDir = configuration != null ? configuration.getCacheDir() : null;
        if (cacheDir != null) {
            cacheDir.mkdirs();
        }
    }

    /** Downloads url into target; the file, or null when the download failed. */
    public File download(File target, String id, String url) {
        if (target == null || url == null || url.isEmpty()) {
            return null;
        }
        return downloader.downloadSync(target, id, url, null, null);
    }
}
