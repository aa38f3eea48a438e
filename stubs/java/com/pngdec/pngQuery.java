package com.pngdec;

/**
 * Stand-in for the native PNG-sequence decoder's query side (d: open a sequence folder, c: the
 * image of a frame, e: close). The native decoder is not in the build: no sequence opens (-1) and
 * no frame has an image.
 */
public class pngQuery {
    public int d(String configFolder, int total, int startIndex, int step, int xOffset, int yOffset) {
        return -1;
    }

    public pngDetailDec.img_png_info c(int frameIndex) {
        return null;
    }

    public void e() {
    }
}
