package com.bralefen.livespan.lib.spanbean;

/**
 * Placement of the image of a live image span, in pixels: offsetX the space before it, offsetY
 * the space after it (ImageSpanPanelWrapper adds both to the span's width), and its size.
 */
public class LiveImageSpanDrawableParmas {
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    public LiveImageSpanDrawableParmas(int offsetX, int offsetY, int width, int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }
}
