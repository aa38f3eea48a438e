package com.lorriro.slrender;

/**
 * Stand-in for the media library's native renders (type 0: the together-gift render). The native
 * library is not in the build: a render is made, but it opens nothing and draws nothing.
 */
public abstract class SLRenderBase {
    public static SLRenderBase createRender(int type) {
        return type == 0 ? new SLRenderTogetherGift() : null;
    }

    /** -1: nothing is drawn. */
    public int draw() {
        return -1;
    }

    public void release() {
    }
}
