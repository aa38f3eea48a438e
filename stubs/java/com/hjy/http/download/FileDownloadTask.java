// Stand-in for the outside download library's running download: it carries its description and
// how many bytes of how many have arrived.
package com.hjy.http.download;

public class FileDownloadTask {
    private final FileDownloadInfo info;
    private volatile long totalSize = -1;
    private volatile long downloadedSize;

    public FileDownloadTask(FileDownloadInfo info) {
        this.info = info;
    }

    /** The description of this download. */
    public FileDownloadInfo b() {
        return info;
    }

    /** The length the server announced, or -1 when unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    /** Bytes written so far. */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    void setProgress(long downloadedSize, long totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }
}
