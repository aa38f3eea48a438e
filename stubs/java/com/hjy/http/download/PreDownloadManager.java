// Stand-in for the outside download library's manager: one shared instance handing out the
// downloader, and a queue of pre-downloads run one after the other on a background thread.
package com.hjy.http.download;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreDownloadManager {
    private static final PreDownloadManager INSTANCE = new PreDownloadManager();

    private final FileDownloader downloader = new FileDownloader();

    public static PreDownloadManager getInstance() {
        return INSTANCE;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "pre-download");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Queues the download of {@code url} into {@code dir/name}; the listener is told on the
     * download thread. {@code weight}, the priorities and the tag only order and name the work in
     * the library; here downloads run in the order they were queued.
     */
    public void addDownloadTask(final String name, final String url, final String dir, int weight,
                                int downloadPriority, int queuePriority,
                                final OnDownloadingListener listener,
                                final OnDownloadProgressListener progressListener, String tag) {
        queue.execute(() -> downloader.downloadSync(new File(dir, name), name, url, listener, progressListener));
    }
}
