package io.agora.rtc.mediaio;

import android.view.Surface;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.EglRenderer;

import java.nio.ByteBuffer;

/**
 * Stand-in for Agora 3.x's sink renderer: a renderer that draws nothing. It keeps the surface,
 * buffer type and pixel format it is given (-1 until set) and takes every frame without drawing it.
 */
public class BaseVideoRenderer {
    private final String tag;
    private final EglRenderer eglRenderer = new EglRenderer();
    private Surface surface;
    private int bufferType = -1;
    private int pixelFormat = -1;
    private boolean started;

    public BaseVideoRenderer(String tag) {
        this.tag = tag;
    }

    public void setRenderSurface(Surface surface) {
        this.surface = surface;
    }

    public void init(EglBase.Context sharedContext) {
    }

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
        surface = null;
    }

    public void consume(byte[] data, int pixelFormat, int width, int height, int rotation, long timestamp) {
    }

    public void consume(ByteBuffer data, int pixelFormat, int width, int height, int rotation, long timestamp) {
    }

    public void consume(int textureId, int pixelFormat, int width, int height, int rotation, long timestamp, float[] matrix) {
    }

    public long getEGLContextHandle() {
        return 0;
    }

    public int getBufferType() {
        return bufferType;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType.intValue();
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat.intValue();
    }

    public EglRenderer getEglRender() {
        return eglRenderer;
    }
}
