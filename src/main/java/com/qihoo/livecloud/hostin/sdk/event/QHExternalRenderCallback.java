package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

/**
 * A renderer outside the engine for a remote stream, fed like a codec input: the engine asks for a
 * free buffer of the frame's size, fills it and queues it back with the render id it belongs to.
 */
public interface QHExternalRenderCallback {
    int dequeueInputBuffer(int timeoutUs, int width, int height);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String renderId, int width, int height, int rotation);
}
