package com.lorriro.slrender;

/**
 * Stand-in for the native together-gift render (several senders' sprites in one animation): with
 * no native library it opens no gift (-1) and has no size.
 */
public class SLRenderTogetherGift extends SLRenderBase {
    public int init(SLRenderBaseListener listener, String path, boolean showBlackBackground) {
        return -1;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    /** Adds a sender's sprite: -1, none is opened. */
    public int add(int spriteIndex) {
        return -1;
    }
}
