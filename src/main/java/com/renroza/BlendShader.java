package com.renroza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a logo image (an image file) over the frame in the current framebuffer: init loads the
 * file into a 2D texture and places it at (xoff, yoff, width, height) of an encWidth x encHeight
 * frame, origin top left (a width or height of 0 or less takes the image's own); proc draws it
 * blended over the frame with the given alpha.
 */
public class BlendShader {
    private static final String TAG = "BlendShader";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(uTexture, vTexCoord);\n"
            + "  gl_FragColor = vec4(c.rgb, c.a * uAlpha);\n"
            + "}\n";

    /** Image rows run top to bottom, so texture row 0 is the logo's top edge. */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int m_program = 0;
    private int m_texture = 0;
    private int m_frameTexture = 0;
    private int m_positionLoc = -1;
    private int m_texCoordLoc = -1;
    private int m_textureLoc = -1;
    private int m_alphaLoc = -1;
    private FloatBuffer m_vertices = null;
    private final FloatBuffer m_texCoords = GlUtil.createFloatBuffer(TEX_COORDS);

    /**
     * Returns 0 when the image is loaded and the program built, a negative value otherwise.
     * frameTexture is the texture of the frame being drawn on; the logo draws over whatever the
     * framebuffer holds, so it is only kept.
     */
    public int init(int style, int frameTexture, String imagePath, int xoff, int yoff, int width, int height,
                    int encWidth, int encHeight) {
        if (imagePath == null || encWidth <= 0 || encHeight <= 0) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            LogDebug.e(TAG, "cannot decode " + imagePath);
            return -1;
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            bitmap = copy;
        }
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        ByteBuffer pixels = ByteBuffer.allocateDirect(imageWidth * imageHeight * 4).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(pixels);
        pixels.position(0);
        bitmap.recycle();

        m_texture = GlUtil.loadTextureWithImage2D(pixels, imageWidth, imageHeight, 0);
        if (m_texture <= 0) {
            m_texture = 0;
            return -1;
        }
        m_program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (m_program == 0) {
            release();
            return -1;
        }
        m_positionLoc = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_texCoordLoc = GLES20.glGetAttribLocation(m_program, "aTexCoord");
        m_textureLoc = GLES20.glGetUniformLocation(m_program, "uTexture");
        m_alphaLoc = GLES20.glGetUniformLocation(m_program, "uAlpha");
        m_frameTexture = frameTexture;

        float w = width > 0 ? width : imageWidth;
        float h = height > 0 ? height : imageHeight;
        float left = xoff / (float) encWidth * 2f - 1f;
        float right = (xoff + w) / encWidth * 2f - 1f;
        float top = 1f - yoff / (float) encHeight * 2f;
        float bottom = 1f - (yoff + h) / encHeight * 2f;
        m_vertices = GlUtil.createFloatBuffer(new float[]{left, bottom, right, bottom, left, top, right, top});
        return GlUtil.checkGlError("BlendShader init");
    }

    /** Draws the logo with alpha (0..1) over the current framebuffer; 0, or a negative GL error. */
    public int proc(SurfaceTexture frame, int width, int height, float alpha) {
        if (m_program == 0 || m_texture == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texture);
        GLES20.glUniform1i(m_textureLoc, 0);
        GLES20.glUniform1f(m_alphaLoc, Math.max(0f, Math.min(1f, alpha)));
        GLES20.glEnableVertexAttribArray(m_positionLoc);
        GLES20.glVertexAttribPointer(m_positionLoc, 2, GLES20.GL_FLOAT, false, 0, m_vertices);
        GLES20.glEnableVertexAttribArray(m_texCoordLoc);
        GLES20.glVertexAttribPointer(m_texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, m_texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(m_positionLoc);
        GLES20.glDisableVertexAttribArray(m_texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
        return GlUtil.checkGlError("BlendShader proc");
    }

    public void release() {
        if (m_texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{m_texture}, 0);
            m_texture = 0;
        }
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
        m_vertices = null;
        m_frameTexture = 0;
    }
}
