package com.renroza;

import android.graphics.SurfaceTexture;

/**
 * Draws a texture (the player's picture) into the current viewport of the target.
 */
public class DstShader extends BaseShader {
    /** style: the texture's type (0 OES, 1 2D); update: the surface texture takes its newest frame first. */
    public int proc_blend_texture(SurfaceTexture surfaceTexture, int style, boolean update, int index, int textureId) {
        return proc(surfaceTexture, style, textureId, update, 1f, 1f);
    }
}
