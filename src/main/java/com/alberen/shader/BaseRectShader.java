package com.alberen.shader;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a shader program. The texture is an external OES
 * texture (shader type 0) or a 2D texture (type 1). A ShaderCb listener may give its own vertex or
 * fragment source (an empty source keeps the default), look up extra uniforms once the program is
 * linked, set them before each draw and clean up after it. The default vertex shader passes
 * vTextureCoord = (uSTMatrix * aTextureCoord).xy; the fragment shader samples sTexture. Coordinate
 * style 2 flips the texture vertically (for framebuffer textures), 1 uses it as is. Int results
 * are 0 on success, negative on an error.
 */
public class BaseRectShader {
    private static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String DEFAULT_FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /** Samples a 2D texture at the interpolated coordinate (also VBOShader's fragment shader). */
    public static final String DEFAULT_FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS_FLIPPED = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int m_coord_style;
    private ShaderCb m_listener;
    private int m_texture_style = -1;
    private int m_shader_type = 1;
    private int m_program;
    private int m_position_handle = -1;
    private int m_tex_coord_handle = -1;
    private int m_mvp_handle = -1;
    private int m_st_handle = -1;
    private int m_sampler_handle = -1;
    private final float[] m_mvp = new float[16];
    private final float[] m_tex_mat = new float[16];
    private FloatBuffer m_vertices;
    private FloatBuffer m_tex_coords;

    public BaseRectShader(int coordStyle) {
        m_coord_style = coordStyle;
        Matrix.setIdentityM(m_mvp, 0);
        Matrix.setIdentityM(m_tex_mat, 0);
    }

    public void setShaderListener(ShaderCb listener) {
        m_listener = listener;
    }

    /** The texture type (0 OES, 1 2D) the next init uses instead of the one init is given. */
    public void setTextureStyle(int style) {
        m_texture_style = style;
    }

    public void setTextureMat(float[] mat) {
        System.arraycopy(mat, 0, m_tex_mat, 0, Math.min(16, mat.length));
    }

    public void setVertexMat(float[] mat) {
        System.arraycopy(mat, 0, m_mvp, 0, Math.min(16, mat.length));
    }

    public int init(int shaderType) {
        if (m_program != 0) {
            return 0;
        }
        m_shader_type = m_texture_style >= 0 ? m_texture_style : shaderType;
        String vertex = m_listener != null ? m_listener.getVertexShader() : null;
        String fragment = m_listener != null ? m_listener.getFragmentShader(m_shader_type) : null;
        if (vertex == null || vertex.isEmpty()) {
            vertex = DEFAULT_VERTEX_SHADER;
        }
        if (fragment == null || fragment.isEmpty()) {
            fragment = defaultFragmentShader(m_shader_type);
        }
        m_program = GlUtil.createProgram(vertex, fragment);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_position_handle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_tex_coord_handle = GLES20.glGetAttribLocation(m_program, "aTextureCoord");
        m_mvp_handle = GLES20.glGetUniformLocation(m_program, "uMVPMatrix");
        m_st_handle = GLES20.glGetUniformLocation(m_program, "uSTMatrix");
        m_sampler_handle = GLES20.glGetUniformLocation(m_program, "sTexture");
        onProgramLinked(m_program);
        int ret = GlUtil.checkGlError("BaseRectShader locations");
        if (ret < 0) {
            release();
            return ret;
        }
        m_vertices = GlUtil.createFloatBuffer(VERTICES);
        m_tex_coords = GlUtil.createFloatBuffer(m_coord_style == 2 ? TEX_COORDS_FLIPPED : TEX_COORDS);
        if (m_listener != null) {
            ret = m_listener.init_additional_parame(m_program);
            if (ret < 0) {
                release();
                return ret;
            }
        }
        return 0;
    }

    /** Hook: the fragment source used when the listener gives none. */
    protected String defaultFragmentShader(int shaderType) {
        return shaderType == 0 ? DEFAULT_FRAGMENT_SHADER_OES : DEFAULT_FRAGMENT_SHADER_2D;
    }

    /** Hook: the program is linked (before the listener's init); look up more handles. */
    protected void onProgramLinked(int program) {
    }

    /** Draws texture into the bound framebuffer and viewport. */
    public int draw(int texture) {
        if (m_program == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(m_shader_type == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(m_sampler_handle, 0);
        GLES20.glUniformMatrix4fv(m_mvp_handle, 1, false, m_mvp, 0);
        GLES20.glUniformMatrix4fv(m_st_handle, 1, false, m_tex_mat, 0);
        int ret = ShaderCb.drawQuad(m_listener, m_position_handle, m_tex_coord_handle, m_vertices, m_tex_coords,
                "BaseRectShader.draw");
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
