package com.interf;

import java.nio.ByteBuffer;

/**
 * Receiver of a capture: errors (the capture kind, 1 for audio, and its error code) and encoded
 * AAC frames (length bytes from offset, with their timestamp and codec flags).
 */
public interface CaptureInterf {
    void onErr(int kind, int errcode);

    void onCapAAC(ByteBuffer buffer, int offset, int length, long pts, int flags);
}
