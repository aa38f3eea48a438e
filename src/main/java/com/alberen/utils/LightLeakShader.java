package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Draws an image through a mask over the bound viewport: the image texture is bound to unit 0 as
 * sTexture and the mask to unit 1 as sMaskTexture (both 2D); vTextureCoord runs over the quad
 * (flipped vertically for coordinate style 2, as for framebuffer textures). The listener gives the
 * fragment source (an empty one draws the image where the mask is set) and its extra uniforms.
 * Int results are 0 on success, negative on an error.
 */
public class LightLeakShader {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D sMaskTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord) * texture2D(sMaskTexture, vTextureCoord).a;\n"
            + "}\n";
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int m_coord_style;
    private ShaderCb m_listener;
    private int m_program;
    private int m_position_handle = -1;
    private int m_tex_coord_handle = -1;
    private int m_image_handle = -1;
    private int m_mask_handle = -1;
    private FloatBuffer m_vertices;
    private FloatBuffer m_tex_coords;

    public LightLeakShader(int coordStyle) {
        m_coord_style = coordStyle;
    }

    public void setShaderListener(ShaderCb listener) {
        m_listener = listener;
    }

    public int init() {
        if (m_program != 0) {
            return 0;
        }
        String vertex = m_listener != null ? m_listener.getVertexShader() : null;
        String fragment = m_listener != null ? m_listener.getFragmentShader(1) : null;
        m_program = GlUtil.createProgram(vertex == null || vertex.isEmpty() ? VERTEX_SHADER : vertex,
                fragment == null || fragment.isEmpty() ? FRAGMENT_SHADER : fragment);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_position_handle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_tex_coord_handle = GLES20.glGetAttribLocation(m_program, "aTextureCoord");
        m_image_handle = GLES20.glGetUniformLocation(m_program, "sTexture");
        m_mask_handle = GLES20.glGetUniformLocation(m_program, "sMaskTexture");
        m_vertices = GlUtil.createFloatBuffer(VERTICES);
        m_tex_coords = GlUtil.createFloatBuffer(m_coord_style == 2 ? TEX_COORDS_FLIPPED : TEX_COORDS);
        int ret = GlUtil.checkGlError("LightLeakShader.init");
        if (ret >= 0 && m_listener != null) {
            ret = m_listener.init_additional_parame(m_program);
        }
        if (ret < 0) {
            release();
        }
        return ret;
    }

    public int draw(int imageTexture, int maskTexture) {
        if (m_program == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        GLES20.glUniform1i(m_image_handle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(m_mask_handle, 1);
        int ret = ShaderCb.drawQuad(m_listener, m_position_handle, m_tex_coord_handle, m_vertices, m_tex_coords,
                "LightLeakShader.draw");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
        return ret;
    }

    public void release() {
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
        m_vertices = null;
        m_tex_coords = null;
    }
}
