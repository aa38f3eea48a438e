package com.bralefen.video_render;

/**
 * How a video or widget is laid into its target rectangle: FULL stretches it to fill the
 * rectangle, CLIP keeps its aspect ratio and crops what overflows, FIT keeps its aspect ratio
 * and leaves the rest of the rectangle empty.
 */
public enum DisplayMode {
    FULL,
    CLIP,
    FIT,
}
