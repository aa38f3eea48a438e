/*
 * Holds the positive encode status codes, the frame flag bits that can be combined with OR (a key
 * frame is MDAT|KEY_FRAME = 3), and the codec selectors.
 */
package com.CybeNix.video;

public final class HJVideoEncodeConstants {
    public static final int CODEC_EOF = 2;
    public static final int WOULD_BLOCK = 1;

    public static final int MDAT = 1;
    public static final int KEY_FRAME = 2;
    public static final int EXTRADATA = 4;
    public static final int EOF = 8;

    public static final int VIDEO_CODEC_H264 = 0;
    public static final int VIDEO_CODEC_H265 = 1;

    private HJVideoEncodeConstants() {
    }
}
