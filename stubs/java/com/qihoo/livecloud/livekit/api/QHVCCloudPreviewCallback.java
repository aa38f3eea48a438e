package com.qihoo.livecloud.livekit.api;

/** Publishing kit's callback: each camera preview frame (data, width, height). */
public interface QHVCCloudPreviewCallback {
    void onPreviewFrame(byte[] data, int width, int height);
}
