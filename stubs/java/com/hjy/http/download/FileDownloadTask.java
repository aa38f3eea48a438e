// Stand-in for the outside download library's running download: it carries its description.
package com.hjy.http.download;

public class FileDownloadTask {
    private final FileDownloadInfo info;

    public FileDownloadTask(FileDownloadInfo info) {
        this.info = info;
    }

    /** The description of this download. */
    public FileDownloadInfo b() {
        return info;
    }
}
