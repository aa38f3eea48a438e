package com.pngdec;

/**
 * Stand-in for the media library's native PNG-sequence decoder: the description of one decoded
 * image of a sequence (width a, height b, position d/e, frame index range f..g). The native decoder
 * is not in the build.
 */
public class pngDetailDec {
    public static class img_png_info {
        public int a;
        public int b;
        public int d;
        public int e;
        public int f;
        public int g;
    }
}
