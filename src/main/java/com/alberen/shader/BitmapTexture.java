package com.alberen.shader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A 2D GL texture holding the picture of an image file. init decodes the file and uploads it on the
 * calling (GL) thread; release deletes the texture. Int results are 0 on success, negative on an
 * error.
 */
public class BitmapTexture {
    private int m_textureId = -1;

    /** -1 for a file that does not decode, -2 when GL gives no texture. */
    public int init(String path) {
        release();
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return -1;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        if (ids[0] == 0) {
            bitmap.recycle();
            return -2;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        m_textureId = ids[0];
        bitmap.recycle();
        return 0;
    }

    /** -1 before init and after release. */
    public int getTextureId() {
        return m_textureId;
    }

    public void release() {
        if (m_textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{m_textureId}, 0);
            m_textureId = -1;
        }
    }
}
