// Stand-in for the outside download library's manager: set up with a configuration, it fetches a
// file over HTTP into place through FileDownloader, on the calling thread (download) or queued on
// its own background thread (addDownloadTask).
package com.hjy.http.download;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private DownloadConfiguration configuration;
    private final FileDownloader downloader = new FileDownloader();
    private final ExecutorService queue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DownloadManager");
        thread.setDaemon(true);
        return thread;
    });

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

    /**
     * Queues a download of url into the cache folder, as "NAME.download" where NAME is fileName or
     * else id, one task after the other; the listener is told on the download thread, with the
     * downloaded file on success. type and priority are the library's scheduling hints.
     */
    public void addDownloadTask(int type, final String id, final String url, String fileName, int priority,
                                final OnDownloadingListener listener, final OnDownloadProgressListener progressListener) {
        File cacheDir = configuration != null ? configuration.getCacheDir() : null;
        final File target = new File(cacheDir, (fileName != null ? fileName : id) + ".download");
        queue.execute(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.isEmpty()) {
                    if (listener != null) {
                        listener.onDownloadFailed(new FileDownloadTask(new FileDownloadInfo(id, url, target)),
                                FileDownloader.ERROR_NETWORK, "no url");
                    }
                    return;
                }
                downloader.downloadSync(target, id, url, listener, progressListener);
            }
        });
    }

    /** The same queued download with no file name of its own and no progress listener. */
    public void addDownloadTask(int type, String id, String url, int priority, OnDownloadingListener listener) {
        addDownloadTask(type, id, url, null, priority, listener, null);
    }
}
