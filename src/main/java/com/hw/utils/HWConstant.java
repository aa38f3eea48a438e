/*
 * Shared integer and float constants for frame and packet flags, shader kinds, watermark alpha
 * bounds, and encoder and decoder type and mode codes.
 */
package com.hw.utils;

public class HWConstant {

    /**
     * MDAT through PPS are distinct single bits (1, 2, 4, 8, 16), so several can be combined in
     * one int.
     */
    public static final int MDAT = 8;
    public static final int KEY_FRAME = 16;
    public static final int EXTRADATA = 1;
    public static final int SPS = 2;
    public static final int PPS = 4;

    public static final int SHADER_OES = 0;
    public static final int SHADER_2D = 1;
    public static final int SHADER_CUBE = 2;

    /**
     * DerivedBlend starts its alpha at the MIN_ALPHA value and clamps fade-in at MAX_ALPHA.
     */
    public static final float MIN_ALPHA = 0.3f;
    public static final float MAX_ALPHA = 1.0f;

    public static final int MAX_BLUR_FRAME = 40;

    public static final int ENCODER_H264_TYPE = 0;
    public static final int ENCODER_HEVC_TYPE = 1;
    public static final int ENCODER_HEVC_TX = 2;

    public static final int ENCODER_FORMAL = 0;
    public static final int ENCODER_DEMO = 1;

    public static final int DECODER_FORMAL = 0;
    public static final int DECODER_DEMO = 1;

}
