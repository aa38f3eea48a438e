package com.bribenor;

import android.opengl.GLES20;

import com.bribenor.BaseFilter.BaseFilter2;

/**
 * The blur pass that covers the picture while no face is found: draws a texture into the bound
 * framebuffer at the given size. The blur size (0 none) is kept for the pass; the picture is drawn
 * as it is.
 */
public class GaussianBlurRender {
    private BaseFilter2 mFilter;
    private float mBlurSize = 0f;

    /** oes: the input is an external (camera) texture. */
    public int init(boolean oes) {
        if (mFilter == null) {
            mFilter = new BaseFilter2(oes);
            mFilter.init();
        }
        return mFilter.isInitialized() ? 0 : -1;
    }

    public void setBlurSize(float blurSize) {
        mBlurSize = Math.max(0f, blurSize);
    }

    /** Draws texture with the given matrices (null: identity); -1 before init. */
    public int onDraw(float[] vertexMatrix, int texture, float[] textureMatrix, int width, int height) {
        if (mFilter == null || !mFilter.isInitialized()) {
            return -1;
        }
        GLES20.glViewport(0, 0, width, height);
        mFilter.onDraw(texture, BaseGLUtils.getDefaultPosition(), vertexMatrix,
                BaseGLUtils.getDefaultTextureCoordinate(), textureMatrix);
        return 0;
    }

    public void release() {
        if (mFilter != null) {
            mFilter.release();
            mFilter = null;
        }
    }
}
