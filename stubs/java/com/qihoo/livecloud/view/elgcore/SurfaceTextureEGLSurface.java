package com.qihoo.livecloud.view.elgcore;

/**
 * Stand-in for the live-cloud SDK's EGL surface that draws a player's frames on its own GL thread.
 * No GL thread runs in this build; only the listener type that a player is given remains.
 */
public class SurfaceTextureEGLSurface {

    public interface GLThreadListener {
        void onDrawEglSurface(int glIndex, int width, int height);

        void onReleaseGLResource(int glIndex);
    }
}
