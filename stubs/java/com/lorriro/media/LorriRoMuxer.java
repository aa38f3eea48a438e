package com.lorriro.media;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native muxer (the native media library is not available): it takes the encoded
 * audio and video and writes no file; its end of stream tells the listener that muxing is
 * complete (notice 6), as the native muxer does.
 */
public class LorriRoMuxer extends LorriRoBase {
    @Override
    public int init() {
        return 0;
    }

    public int setData(ByteBuffer i_buffer, int i_nSize, long i_pts, long i_dts, int i_nFlag) {
        return 0;
    }

    public int setEOF() {
        return notify(6, 0, "muxer complete");
    }
}
