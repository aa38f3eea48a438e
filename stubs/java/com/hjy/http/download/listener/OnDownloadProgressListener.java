// Stand-in for the outside download library's progress listener: bytes so far and the total.
package com.hjy.http.download.listener;

import com.hjy.http.download.FileDownloadTask;

public interface OnDownloadProgressListener {
    void a(FileDownloadTask task, long current, long total);
}
