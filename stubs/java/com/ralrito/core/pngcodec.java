package com.ralrito.core;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native PNG decoder of the media library (init: open a file and give a handle,
 * 0 on failure; width/height of the open image; decode into a buffer; release the handle). The
 * native library is not in the build: no file opens (0), so no image is decoded.
 */
public class pngcodec {
    public long init(String path) {
        return 0;
    }

    public int width(long id) {
        return 0;
    }

    public int height(long id) {
        return 0;
    }

    public int decode(long id, ByteBuffer buffer, int size, int flags) {
        return -1;
    }

    public void release(long id) {
    }
}
