package com.renroza;

import android.graphics.SurfaceTexture;

/**
 * The blur pass of the fade-out: draws a texture of the given type into the bound target at
 * width x height. The engine's blur kernel is not in the build: the picture is drawn as it is,
 * and the mask texture is not read.
 */
public class BlurShader extends BaseShader {
    private int m_style = 1;

    public int init(int style, int width, int height) {
        m_style = style;
        return super.init(style);
    }

    public int proc(SurfaceTexture surfaceTexture, int maskTextureId, int textureId, boolean update) {
        return super.proc(surfaceTexture, m_style, textureId, update, 1f, 1f);
    }
}
