package com.qihoo.qchat.s3.upload;

import com.qihoo.qchat.s3.tools.SDKUploadControl;

import java.io.File;

/**
 * One file up to the storage host: how many parts it goes up in, and the upload itself (a
 * LiveCloudUploadManager for the host, which picks form or block upload by the file's size).
 */
public class LiveCloudUpload {

    private LiveCloudUpload() {
    }

    /**
     * 1 for a file that goes up in one form upload (up to the control's threshold, in KB of 1000
     * bytes), else the number of threshold-sized blocks.
     */
    public static int getParallel(long size) {
        long block = new SDKUploadControl().getFileSizeThreshhold() * 1000L;
        if (size <= block) {
            return 1;
        }
        return (int) ((size + block - 1) / block);
    }

    public static LiveCloudUploadManager uploadFile(File file, String token, String host, OnUploadListener listener) {
        LiveCloudUploadManager manager = new LiveCloudUploadManager(host);
        manager.uploadFile(file, token, listener);
        return manager;
    }
}
