package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Gets each local camera frame (its bytes, width and height) for a renderer outside the engine.
 */
public interface QHLocalVideoRenderCallback {
    void onFrameAvailable(byte[] frame, int width, int height);
}
