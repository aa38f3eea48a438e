// Stand-in for the outside download library's task description (no registry serves it): the
// task id, the address and the file the download is saved to.
package com.hjy.http.download;

import java.io.File;

public class FileDownloadInfo {
    private final String id;
    private final String url;
    private final File outFile;

    public FileDownloadInfo(String id, String url, File outFile) {
        this.id = id;
        this.url = url;
        this.outFile = outFile;
    }

    /** The task id (callers compare it with their file names). */
    public String a() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getOutFile() {
        return outFile;
    }
}
