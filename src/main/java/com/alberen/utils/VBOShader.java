package com.alberen.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alberen.shader.BaseRectShader;

/**
 * Draws textured triangle meshes, one mesh per feature (the face-drift pieces): the meshes of
 * VBOShaderNonTexture, plus setTextureCoordArray uploading a feature's texture coordinates and
 * setVertexMat scaling the vertices (uVertexMatrix); draw(texture, feature) always binds the
 * texture to unit 0 (sTexture). Int results are 0 on success, negative on an error.
 */
public class VBOShader extends VBOShaderNonTexture {
    private static final String VERTEX_SHADER =
            "uniform mat4 uVertexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uVertexMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n"
            + "}\n";

    private final int[] m_texture_vbo;
    private final float[] m_vertex_mat = new float[16];
    private int m_texcoord_handle = -1;
    private int m_matrix_handle = -1;

    /** coordStyle as the renders pass it: the meshes bring their own coordinates, so it changes nothing. */
    public VBOShader(int coordStyle, int featureCnt) {
        super(featureCnt, VERTEX_SHADER, BaseRectShader.DEFAULT_FRAGMENT_SHADER_2D);
        m_texture_vbo = new int[m_feature_cnt];
        Matrix.setIdentityM(m_vertex_mat, 0);
    }

    public int setTextureCoordArray(float[] texture, int feature, int slot) {
        return upload(m_texture_vbo, texture, feature);
    }

    public void setVertexMat(float[] mat) {
        if (mat != null && mat.length >= 16) {
            System.arraycopy(mat, 0, m_vertex_mat, 0, 16);
        }
    }

    @Override
    protected void onProgramLinked(int program) {
        m_texcoord_handle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        m_matrix_handle = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        if (m_feature_cnt > 0) {
            GLES20.glGenBuffers(m_feature_cnt, m_texture_vbo, 0);
        }
    }

    @Override
    protected void bindTexture(int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (m_sampler_handle >= 0) {
            GLES20.glUniform1i(m_sampler_handle, 0);
        }
    }

    @Override
    protected void enableAttributes(int feature) {
        if (m_matrix_handle >= 0) {
            GLES20.glUniformMatrix4fv(m_matrix_handle, 1, false, m_vertex_mat, 0);
        }
        if (m_texcoord_handle >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_texture_vbo[feature]);
            GLES20.glEnableVertexAttribArray(m_texcoord_handle);
            GLES20.glVertexAttribPointer(m_texcoord_handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }
    }

    @Override
    protected void disableAttributes() {
        if (m_texcoord_handle >= 0) {
            GLES20.glDisableVertexAttribArray(m_texcoord_handle);
        }
    }

    @Override
    protected void onRelease() {
        if (m_feature_cnt > 0) {
            GLES20.glDeleteBuffers(m_feature_cnt, m_texture_vbo, 0);
        }
    }
}
