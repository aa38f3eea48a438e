package com.renroza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.pngdec.pngDetailDec;

/**
 * Draws a texture (the player's picture, a frame of a decoded image sequence, or a single image
 * at its set position) into the target.
 */
public class DstShader extends BaseShader {
    private int m_style = 1;
    private final int[] m_image_pos = new int[4];
    private int m_target_height;
    private int[] m_image_texture;
    private Bitmap m_image;

    @Override
    public int init(int style) {
        m_style = style;
        return super.init(style);
    }

    /** style: the texture's type (0 OES, 1 2D); update: the surface texture takes its newest frame first. */
    public int proc_blend_texture(SurfaceTexture surfaceTexture, int style, boolean update, int index, int textureId) {
        return proc(surfaceTexture, style, textureId, update, 1f, 1f);
    }

    /** A frame of an image sequence: drawn into the viewport its owner set from the image's place. */
    public int proc(SurfaceTexture surfaceTexture, int textureId, boolean squareSize, pngDetailDec.img_png_info image) {
        return proc(surfaceTexture, m_style, textureId, false, 1f, 1f);
    }

    /** Where proc_single_img puts its image: x, y from the top left of a target of targetWidth x targetHeight. */
    public void set_single_img_pos(int x, int y, int width, int height, int targetWidth, int targetHeight) {
        m_image_pos[0] = x;
        m_image_pos[1] = y;
        m_image_pos[2] = width;
        m_image_pos[3] = height;
        m_target_height = targetHeight;
    }

    /** Draws the picture, then the image over it at its set position. */
    public int proc_single_img(SurfaceTexture surfaceTexture, int textureId, boolean squareSize, int style, Bitmap image, Bitmap mask) {
        int ret = proc(surfaceTexture, m_style, textureId, false, 1f, 1f);
        if (ret < 0 || image == null || image.isRecycled()) {
            return ret;
        }
        if (m_image_texture == null) {
            m_image_texture = new int[1];
            GLES20.glGenTextures(1, m_image_texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_image_texture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (image != m_image) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_image_texture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            m_image = image;
        }
        GLES20.glViewport(m_image_pos[0], m_target_height - (m_image_pos[1] + m_image_pos[3]), m_image_pos[2], m_image_pos[3]);
        return proc(null, 1, m_image_texture[0], false, 1f, 1f);
    }

    @Override
    public void release() {
        if (m_image_texture != null) {
            GLES20.glDeleteTextures(1, m_image_texture, 0);
            m_image_texture = null;
        }
        m_image = null;
        super.release();
    }
}
