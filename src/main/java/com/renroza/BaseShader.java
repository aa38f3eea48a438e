package com.renroza;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.hw.utils.HWConstant;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport. init(style) builds the shader for the kind of texture
 * it owns (HWConstant.SHADER_OES: an external texture that a SurfaceTexture fills, as cameras and
 * players do; otherwise a 2D texture) and makes that texture (getTextureId). proc draws a texture
 * of the style given with it: when asked, it first latches the SurfaceTexture's newest frame and
 * takes its transform; ratio_x and ratio_y scale the picture about the centre (1 fills the
 * viewport). proc_mirror draws it flipped left to right.
 */
public class BaseShader {
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS_MIRROR = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};

    private int m_style = HWConstant.SHADER_OES;
    private int m_texture = 0;
    private int m_programOes = 0;
    private int m_program2d = 0;
    private final float[] m_texMatrix = new float[16];
    private final FloatBuffer m_texCoords = GlUtil.createFloatBuffer(TEX_COORDS);
    private final FloatBuffer m_texCoordsMirror = GlUtil.createFloatBuffer(TEX_COORDS_MIRROR);

    /** Returns 0 when the program and the texture are made, a negative value otherwise. */
    public int init(int style) {
        m_style = style;
        if (program(style) == 0) {
            return -1;
        }
        if (style == HWConstant.SHADER_OES) {
            m_texture = GlUtil.genTextureID(0);
        } else {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            m_texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texture);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (m_texture <= 0) {
            m_texture = 0;
            return -1;
        }
        return GlUtil.checkGlError("BaseShader init");
    }

    public int getTextureId() {
        return m_texture;
    }

    public int proc(SurfaceTexture surfaceTexture, int style, int textureId, boolean update, float ratio_x, float ratio_y) {
        return draw(surfaceTexture, style, textureId, update, ratio_x, ratio_y, false);
    }

    public int proc_mirror(SurfaceTexture surfaceTexture, int style, int textureId, boolean update, float ratio_x, float ratio_y) {
        return draw(surfaceTexture, style, textureId, update, ratio_x, ratio_y, true);
    }

    public void release() {
        if (m_texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{m_texture}, 0);
            m_texture = 0;
        }
        if (m_programOes != 0) {
            GLES20.glDeleteProgram(m_programOes);
            m_programOes = 0;
        }
        if (m_program2d != 0) {
            GLES20.glDeleteProgram(m_program2d);
            m_program2d = 0;
        }
    }

    private int program(int style) {
        if (style == HWConstant.SHADER_OES) {
            if (m_programOes == 0) {
                m_programOes = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
            }
            return m_programOes;
        }
        if (m_program2d == 0) {
            m_program2d = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        return m_program2d;
    }

    private int draw(SurfaceTexture surfaceTexture, int style, int textureId, boolean update,
                     float ratio_x, float ratio_y, boolean mirror) {
        int program = program(style);
        if (program == 0 || textureId <= 0) {
            return -1;
        }
        if (surfaceTexture != null && update) {
            surfaceTexture.updateTexImage();
        }
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(m_texMatrix);
        } else {
            Matrix.setIdentityM(m_texMatrix, 0);
        }
        float x = ratio_x > 0 ? ratio_x : 1f;
        float y = ratio_y > 0 ? ratio_y : 1f;
        FloatBuffer vertices = GlUtil.createFloatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
        int target = style == HWConstant.SHADER_OES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, m_texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mirror ? m_texCoordsMirror : m_texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        return GlUtil.checkGlError("BaseShader proc");
    }
}
