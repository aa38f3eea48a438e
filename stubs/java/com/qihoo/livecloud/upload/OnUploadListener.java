package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

/** Stand-in of the live cloud upload SDK (not served): uploads nothing, holds only what the app calls. */
public interface OnUploadListener {
    default void onBlockProgress(int progress, int totle) {}
    default void onProgress(long progress, long totle) {}
    default void onSuccess(String result) {}
    default void onFailed(UploadError error) {}
}
