package com.hw.filter;

import android.view.Surface;

import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

/**
 * A hardware video encoder as the transcode control drives it: tras_enc_param gives the output
 * size, bit rate, frame rate and frame count, init opens the codec (its input is the Surface of
 * getInputSurface), encode drains encoded output to the listener, set_eof ends the input and
 * release closes the codec. get_vid_extra gives the codec configuration (SPS/PPS) once known.
 * Int results are 0 or more on success, negative on an error.
 */
public abstract class BaseEncoder {

    public abstract int tras_enc_param(int nWidth, int nHeight, int nBitRate, int nFrameRate, int nFrameTotal);

    public abstract int init();

    public abstract Surface getInputSurface();

    public abstract int encode();

    public abstract int set_eof();

    public abstract int release();

    public abstract int get_width();

    public abstract int get_height();

    public abstract void set_listen(video_cap_interf listen);

    public abstract int adjust_bitrate(int nBitRate);

    public abstract ByteBuffer get_vid_extra();

    public abstract void start_record();
}
