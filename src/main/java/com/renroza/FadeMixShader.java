package com.renroza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Lays a bitmap (the title) over the current viewport at an opacity from 0 (hidden) to 1.
 */
public class FadeMixShader extends BaseShader {
    private Bitmap m_bitmap;

    /** The bitmap is uploaded into this shader's texture when it changes; -1 without one. */
    public int proc(SurfaceTexture surfaceTexture, int index, boolean lastCamera, int style, Bitmap bitmap, float alpha) {
        if (bitmap == null || bitmap.isRecycled() || getTextureId() == 0) {
            return -1;
        }
        if (bitmap != m_bitmap) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            m_bitmap = bitmap;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendColor(0f, 0f, 0f, Math.max(0f, Math.min(1f, alpha)));
        GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        int ret = super.proc(null, style, getTextureId(), false, 1f, 1f);
        GLES20.glDisable(GLES20.GL_BLEND);
        return ret;
    }

    @Override
    public void release() {
        m_bitmap = null;
        super.release();
    }
}
