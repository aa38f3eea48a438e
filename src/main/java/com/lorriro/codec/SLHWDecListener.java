package com.lorriro.codec;

/**
 * Hardware video decoder driven by a native player: create it for a codec type, size and codec
 * specific data lengths, decode the pending input, render (or drop) the decoded frame, flush and
 * release. Results are 0 on success, negative on an error.
 */
public interface SLHWDecListener {
    int slCreate(int type, int width, int height, int csd0Len, int csd1Len);

    int slDecode();

    int slRender(boolean valid);

    int slFlush();

    int slRelease();
}
