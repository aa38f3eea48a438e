package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

import java.io.File;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, every upload fails at once. */
public class QHVCUpload {
    public static QHVCUploadEvent uploadFile(File file, String token, QHVCUploadConfig config, OnUploadListener listener) {
        if (listener != null) {
            listener.onFailed(new UploadError(-1, "no upload service"));
        }
        return new QHVCUploadEvent();
    }

    /** How many parts a file of this size is sent in: one. */
    public static int getParallel(long size) { return 1; }
}
