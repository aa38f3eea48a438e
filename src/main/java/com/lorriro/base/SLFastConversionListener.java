package com.lorriro.base;

/**
 * Calls of the native fast conversion into its Java side: a block of converted audio is ready
 * (its size, time and flag already stored), and a video frame at a time is to be drawn.
 */
public interface SLFastConversionListener {
    int onDataAvail();

    int onVideoDraw(long timestamp);
}
