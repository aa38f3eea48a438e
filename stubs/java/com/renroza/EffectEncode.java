package com.renroza;

import com.hw.gles.EglCore;
import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media library's GL video encoder (draws into an encoder surface and hands the
 * encoded stream to a capture interface). The native encoder is not in the build: it opens nothing
 * (-1), has no size or context, and encodes no frame.
 */
public class EffectEncode {
    public int init(EglCore core, video_cap_interf interf, int width, int height, int bitrate, int framerate, int flag) {
        return -1;
    }

    public int enc_width() {
        return 0;
    }

    public int enc_height() {
        return 0;
    }

    public int make_ctx() {
        return -1;
    }

    public long enc_time() {
        return 0;
    }

    public int swap_enc(long time) {
        return -1;
    }

    public int adjust_bitrate(int bitrate) {
        return -1;
    }

    /** The stream's codec data: none. */
    public ByteBuffer get_vid_extra() {
        return null;
    }

    public void release() {
    }
}
