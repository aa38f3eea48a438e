// Stand-in for the outside download library's manager: one shared instance handing out the
// downloader.
package com.hjy.http.download;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PreDownloadManager {
    private static final PreDownloadManager INSTANCE = new PreDownloadManager();

    private final FileDownloader downloader = new FileDownloader();
    private final AtomicLong sequence = new AtomicLong();
    /** One download at a time; the highest priority (then the oldest) goes first. */
    private final ThreadPoolExecutor queue = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private final class Task implements Runnable, Comparable<Task> {
        final int priority;
        final long order = sequence.incrementAndGet();
        final Runnable work;

        Task(int priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return Integer.compare(other.priority, priority);
            }
            return Long.compare(order, other.order);
        }
    }

    public static PreDownloadManager getInstance() {
        return INSTANCE;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    /**
     * Queues the download of {@code url} into {@code dir} as {@code id}.zip; the listeners hear
     * progress and the result on the download thread.
     */
    public void addDownloadTask(String id, String url, String dir, int priority, int downloadPriority,
                                int queuePriority, OnDownloadingListener listener,
                                OnDownloadProgressListener progressListener, String tag) {
        final File target = new File(dir, id + ".zip");
        queue.execute(new Task(priority + downloadPriority, () ->
                downloader.downloadSync(target, id, url, listener, progressListener)));
    }
}
