package com.alberen.utils;

/**
 * A FrameAvaiableCb that also decides whether the render latches the frame itself
 * (isUpdateTexImage false) or leaves that to the listener.
 */
public interface SurfaceTextureCb extends FrameAvaiableCb {
    boolean isUpdateTexImage();
}
