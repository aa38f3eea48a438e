/*
 * Receives encoded frames, codec config, errors and end of stream from the encoder.
 */
package com.CybeNix.video;

import java.nio.ByteBuffer;

public interface HJVideoEncodeListener {
    int onVideoFrame(ByteBuffer data, int size, long pts, long dts, int flags);

    int onVideoExtra(ByteBuffer data, int size);

    int onError(int code, String message);

    int onEof();
}
