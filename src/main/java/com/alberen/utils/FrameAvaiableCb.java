package com.alberen.utils;

/**
 * Listener of a render that draws from a SurfaceTexture: told when a new frame is available and
 * when it has been latched, with the texture matrix.
 */
public interface FrameAvaiableCb {
    void onFrameAvaiable();

    void onUpdateTexImage(float[] textureMatrix);
}
