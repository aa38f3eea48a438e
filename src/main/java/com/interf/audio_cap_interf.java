package com.interf;

import java.nio.ByteBuffer;

/**
 * Receiver of encoded (AAC) audio: the codec's extra data once, then each frame of size bytes with
 * its timestamp and flags, and errors. Results are 0 to go on, negative to stop the producer.
 */
public interface audio_cap_interf {
    int onExtraReady(ByteBuffer extra, int size);

    int onCapAAC(ByteBuffer buffer, int size, long pts, int flag);

    int onErr(int err);
}
