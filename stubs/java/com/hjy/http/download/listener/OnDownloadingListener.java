// Stand-in for the outside download library's result listener: told once, on failure or success.
package com.hjy.http.download.listener;

import com.hjy.http.download.FileDownloadTask;

import java.io.File;

public interface OnDownloadingListener {
    void onDownloadFailed(FileDownloadTask task, int errorType, String errorMessage);

    void onDownloadSuccess(FileDownloadTask task, File file);
}
