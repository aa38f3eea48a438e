/*
 * Shared integer constants for audio formats, video codecs, media data kinds and muxer track
 * selection, with no behaviour of their own.
 */
package com.lorriro.base;

public class LorriRoCommon {
    private static final String TAG = LorriRoCommon.class.getSimpleName();

    public static final int AUDIO_STYLE_PCM = 0;
    public static final int AUDIO_STYLE_AAC = 1;

    public static final int VIDEO_CODEC_H264 = 0;
    public static final int VIDEO_CODEC_HEVC = 1;
    public static final int VIDEO_CODEC_TXH265 = 2;

    /**
     * These six values are distinct powers of two (1 through 32), so each occupies its own bit and
     * they can be tested or combined as a mask.
     */
    public static final int AUDIO_PCM = 1;
    public static final int AUDIO_AAC_HEADER = 2;
    public static final int AUDIO_AAC_DATA = 4;

    public static final int VIDEO_HEADER = 8;
    public static final int VIDEO_DATA = 16;
    public static final int VIDEO_KEY = 32;

    public static final  int MUXER_TRACK_AV = 0;
    public static final  int MUXER_TRACK_VIDEO = 1;
    public static final  int MUXER_TRACK_AUDIO = 2;
}
