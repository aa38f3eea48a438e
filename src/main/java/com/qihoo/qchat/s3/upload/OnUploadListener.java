package com.qihoo.qchat.s3.upload;

import com.qihoo.qchat.s3.upload.utils.UploadError;

/** Hears an upload: its bytes and blocks so far, then the stored file's answer or the failure. */
public interface OnUploadListener {
    void onProgress(long total, long progress);

    void onBlockProgress(int totalBlocks, int uploadedBlocks);

    void onSuccess(String result);

    void onFailed(UploadError error);
}
