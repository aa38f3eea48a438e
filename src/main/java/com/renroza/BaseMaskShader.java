package com.renroza;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * Draws the last picture over the target with an opacity that falls by one step per frame, over
 * the given number of frames; flush starts the fade again at full strength.
 */
public class BaseMaskShader extends BaseShader {
    private int m_steps = 1;
    private int m_drawn = 0;

    public int init(int fadeFrames) {
        m_steps = Math.max(1, fadeFrames);
        m_drawn = 0;
        return super.init(1);
    }

    /** Draws a 2D texture at the next step's opacity. */
    public int proc(SurfaceTexture surfaceTexture, int textureId, boolean update, float ratio_x, float ratio_y) {
        float alpha = Math.max(0f, 1f - (float) m_drawn / m_steps);
        m_drawn = Math.min(m_drawn + 1, m_steps);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendColor(0f, 0f, 0f, alpha);
        GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        int ret = super.proc(surfaceTexture, 1, textureId, update, ratio_x, ratio_y);
        GLES20.glDisable(GLES20.GL_BLEND);
        return ret;
    }

    public void flush() {
        m_drawn = 0;
    }
}
