package com.qihoo.livecloud.hostin.sdk.event;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the co-hosting (host-in) SDK's video source (the SDK is not served by any registry):
 * the interface through which a recorder hands camera frames to the RTC engine's capture side.
 * Implemented by the Agora and Zego video sources of the app.
 */
public interface QHLiveCloudVideoSourceEvent {
    /** The output size changed. */
    void updateSize(int width, int height);

    /** One frame: pixel bytes (or a texture id), its size, orientation flags, time and pixel format. */
    void deliverFrame(byte[] data, int widthOrTexture, int width, int height, int front, int mirrored,
                      int angle, int rotation, long timestamp, int pixelFormat);

    /** The engine starts taking frames from this source. */
    void attach();

    /** The engine stops taking frames from this source. */
    void detach();

    /** A surface texture of this size that the source draws into. */
    SurfaceTexture getSurfaceTexture(int width, int height);

    /** How frames are handed over (bytes or textures). */
    void setVideoTransMode(int mode);
}
