package com.qihoo.livecloud.livekit.api;

/** Publishing kit's callback: each processed camera image (data, width, height, format). */
public interface QHVCOutputImageCallBack {
    void onOutputImage(byte[] data, int width, int height, int format);
}
