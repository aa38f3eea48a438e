package com.interf;

import java.nio.ByteBuffer;

/**
 * Receiver of encoded video: each elementary-stream packet of len bytes (with the system time,
 * the presentation time and the frame type), a notice just before a frame is encoded, flags, the
 * end of the stream and errors. Int results are 0 to go on, negative for a failure.
 */
public interface video_cap_interf {
    int onCapEs(ByteBuffer buffer, int len, long sysPts, long pts, int frameType);

    void onPreEncodeNotify(long pts);

    int onFlag(int flag);

    int onEof();

    int onErr(int err);
}
