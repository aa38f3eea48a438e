package com.alberen.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Draws the vertices of a face mesh as points (the key points shown over the face-drift effect),
 * one vertex set per feature, scaled by the vertex matrix. Int results are 0 on success, negative
 * on an error.
 */
public class VBOPointShader {
    private static final String VERTEX_SHADER =
            "uniform mat4 uVertexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "  gl_Position = uVertexMatrix * aPosition;\n"
            + "  gl_PointSize = 6.0;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n"
            + "}\n";

    private final FloatBuffer[] m_vertices;
    private final float[] m_vertex_mat = new float[16];
    private int m_program;
    private int m_position_handle = -1;
    private int m_matrix_handle = -1;

    public VBOPointShader(int featureCnt) {
        m_vertices = new FloatBuffer[Math.max(0, featureCnt)];
        Matrix.setIdentityM(m_vertex_mat, 0);
    }

    public int init() {
        if (m_program != 0) {
            return 0;
        }
        m_program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_position_handle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_matrix_handle = GLES20.glGetUniformLocation(m_program, "uVertexMatrix");
        return GlUtil.checkGlError("VBOPointShader.init");
    }

    /** The 2D vertices (x, y pairs) of feature. */
    public int setVertexCoordArray(float[] vertex, int feature, int slot) {
        if (vertex == null || feature < 0 || feature >= m_vertices.length) {
            return -1;
        }
        m_vertices[feature] = GlUtil.createFloatBuffer(vertex);
        return 0;
    }

    public void setVertexMat(float[] mat) {
        if (mat != null && mat.length >= 16) {
            System.arraycopy(mat, 0, m_vertex_mat, 0, 16);
        }
    }

    public int draw(int feature) {
        if (m_program == 0 || feature < 0 || feature >= m_vertices.length || m_vertices[feature] == null) {
            return -1;
        }
        FloatBuffer vertices = m_vertices[feature];
        vertices.position(0);
        GLES20.glUseProgram(m_program);
        GLES20.glUniformMatrix4fv(m_matrix_handle, 1, false, m_vertex_mat, 0);
        GLES20.glEnableVertexAttribArray(m_position_handle);
        GLES20.glVertexAttribPointer(m_position_handle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertices.capacity() / 2);
        GLES20.glDisableVertexAttribArray(m_position_handle);
        GLES20.glUseProgram(0);
        return GlUtil.checkGlError("VBOPointShader.draw");
    }

    public void release() {
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
    }
}
