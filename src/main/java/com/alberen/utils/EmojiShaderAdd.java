package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Adds the emoji sheet to a face-drift program: the sheet's texture (emojiTexture) and each
 * feature's coordinates in it (aEmojiCoord), set before the feature is drawn. Int results are 0
 * on success, negative on an error.
 */
public class EmojiShaderAdd {
    private final FloatBuffer[] m_coords;
    private int m_current = -1;
    private int m_texture_id;
    private int m_sampler_handle = -1;
    private int m_coord_handle = -1;

    public EmojiShaderAdd(int featureCnt) {
        m_coords = new FloatBuffer[Math.max(0, featureCnt)];
    }

    public int init(int programId, int textureId) {
        m_texture_id = textureId;
        m_sampler_handle = GLES20.glGetUniformLocation(programId, "emojiTexture");
        m_coord_handle = GLES20.glGetAttribLocation(programId, "aEmojiCoord");
        return GlUtil.checkGlError("EmojiShaderAdd.init");
    }

    /** The coordinates of feature idx in the sheet; that feature is the one drawn next. */
    public void setTextureCoordArray(float[] coord, int idx, int num) {
        if (idx < 0 || idx >= m_coords.length) {
            return;
        }
        m_coords[idx] = coord == null ? null : GlUtil.createFloatBuffer(coord);
        m_current = idx;
    }

    /** Binds the sheet on texture unit glUnit (sampler value unit) and hands over the coordinates. */
    public int drawBegin(int unit, int glUnit) {
        if (m_sampler_handle >= 0) {
            GLES20.glUniform1i(m_sampler_handle, unit);
            GLES20.glActiveTexture(glUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texture_id);
        }
        if (m_coord_handle >= 0 && m_current >= 0 && m_coords[m_current] != null) {
            FloatBuffer coords = m_coords[m_current];
            coords.position(0);
            GLES20.glEnableVertexAttribArray(m_coord_handle);
            GLES20.glVertexAttribPointer(m_coord_handle, 2, GLES20.GL_FLOAT, false, 0, coords);
        }
        return GlUtil.checkGlError("EmojiShaderAdd.drawBegin");
    }

    public void drawEnd() {
        if (m_coord_handle >= 0) {
            GLES20.glDisableVertexAttribArray(m_coord_handle);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void release() {
        for (int i = 0; i < m_coords.length; i++) {
            m_coords[i] = null;
        }
        m_current = -1;
    }
}
