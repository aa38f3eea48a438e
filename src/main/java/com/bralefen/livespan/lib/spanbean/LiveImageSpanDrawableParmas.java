package com.bralefen.livespan.lib.spanbean;

/**
 * Placement of the image of a live image span: its offset from the text origin and its size, in
 * pixels.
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
