package com.zalnenix;

/**
 * Hears the face effect graph's result for a frame: errorCode 2 or 3 when a face was found, the
 * frame's timestamp and the face's blend shapes.
 */
public interface MPDetectListener {
    void onFaceEffect(int errorCode, long timestamp, byte[] blendShape);
}
