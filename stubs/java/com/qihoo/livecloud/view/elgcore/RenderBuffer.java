package com.qihoo.livecloud.view.elgcore;

/** Stand-in for the SDK's GL frame buffer of a given size; no GL context exists in this build, so it holds no texture. */
public class RenderBuffer {
    private final int width;
    private final int height;

    public RenderBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bind() { }

    public void unbind() { }

    public int getTexId() { return 0; }

    public void release() { }
}
