package com.alberen.utils;

/**
 * Listener of a render that draws from a SurfaceTexture: told when a new frame is available and
 * when it has been latched (with the texture matrix); it decides whether the render latches the
 * frame itself (isUpdateTexImage false) or leaves that to the listener.
 */
public interface SurfaceTextureCb {
    boolean isUpdateTexImage();

    void onFrameAvaiable();

    void onUpdateTexImage(float[] textureMatrix);
}
