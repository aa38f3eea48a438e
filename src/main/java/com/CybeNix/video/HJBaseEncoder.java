/*
 * Defines the encoder contract as do-nothing defaults: every int method returns 0, both getters
 * return null, and setListener ignores its argument, so a subclass must override whatever should
 * do real work.
 */
package com.CybeNix.video;

import android.view.Surface;

import java.nio.ByteBuffer;

public class HJBaseEncoder {
    public int adjustBitrate(int bitrate) {
        return 0;
    }

    public int encode() {
        return 0;
    }

    public Surface getInputSurface() {
        return null;
    }

    public ByteBuffer getVideoExtra() {
        return null;
    }

    public int init() {
        return 0;
    }

    public int release() {
        return 0;
    }

    public int setEncodeParams(int width, int height, int bitrate, int fps, int keyint) {
        return 0;
    }

    public void setListener(HJVideoEncodeListener listener) {
    }

    public int signalEof() {
        return 0;
    }
}
