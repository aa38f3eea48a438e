package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's texture frame (a GL texture handed to a graph). The MediaPipe SDK is
 * not in the build: the frame keeps its texture, size and timestamp and counts as released when
 * its consumer releases it.
 */
public class AppTextureFrame {
    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp = Long.MIN_VALUE;
    private boolean inUse;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public int getTextureName() {
        return textureName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    public synchronized boolean getInUse() {
        return inUse;
    }

    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    /** Released with the consumer's sync token; the stand-in makes no fence, so none is waited on. */
    public void release(GlSyncToken syncToken) {
        if (syncToken != null) {
            syncToken.release();
        }
        release();
    }

    public synchronized void waitUntilReleased() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }
}
