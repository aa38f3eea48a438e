package com.hw.filter;

import android.view.Surface;

/**
 * A hardware video decoder as the transcode control drives it: tras_dec_info gives the stream's
 * mime kind, size, codec configuration sizes and whether the frame rate is constant, create opens
 * the codec onto the output Surface (with the cache that holds back one frame for constant-rate
 * output), decode renders the next frame and get_pts gives its presentation time in microseconds.
 * Int results are 0 or more on success, negative on an error.
 */
public abstract class BaseDecoder {

    public abstract int tras_dec_info(int i_mime, int i_nWidth, int i_nHeight, int i_extraSize,
            int i_SpsSize, int i_PpsSize, int i_fbrConst);

    public abstract int create(Surface surface, DecodeCache cache);

    public abstract int decode();

    public abstract long get_pts();

    public abstract int release();
}
