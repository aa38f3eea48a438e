package com.qihoo.qchat.thumbnails;

/**
 * Result of compressing a picture for a chat message: the paths of the thumbnail, of the tiny
 * preview kept on the device and of the tiny preview that is sent (a path is null when its step
 * failed), or the failure.
 */
public interface CompressListener {
    void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyPath);

    void onError(Throwable e);
}
