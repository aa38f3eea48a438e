package com.alberen.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Draws a fixed number of 3D points (a face mesh's picked vertices) as square points of one size:
 * init(count) makes the program for count points, setPerspective sets the projection, update hands
 * over the model matrix and the vertices (stride floats each, x, y, z first), draw draws them in
 * white. Int results are 0 on success, negative on an error. VBOPointShader draws its own points
 * through initProgram and drawPoints.
 */
public class PointsShader {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform float uPointSize;\n"
            + "attribute vec3 aPosition;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n"
            + "  gl_PointSize = uPointSize;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(1.0);\n"
            + "}\n";

    private final String m_fragment_source;
    private final float[] m_projection = new float[16];
    private final float[] m_mvp = new float[16];
    private float[] m_model;
    private FloatBuffer m_vertices;
    private int m_count;
    private int m_stride = 3;
    private float m_pointSize = 1.0f;
    private int m_program;
    private int m_positionHandle = -1;
    private int m_mvpHandle = -1;
    private int m_sizeHandle = -1;

    public PointsShader() {
        this(FRAGMENT_SHADER);
    }

    /** Points drawn with the given fragment source. */
    protected PointsShader(String fragmentSource) {
        m_fragment_source = fragmentSource;
        Matrix.setIdentityM(m_projection, 0);
    }

    public int init(int count) {
        m_count = Math.max(0, count);
        return initProgram();
    }

    /** Makes the program once. */
    protected int initProgram() {
        if (m_program != 0) {
            return 0;
        }
        m_program = GlUtil.createProgram(VERTEX_SHADER, m_fragment_source);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_positionHandle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_mvpHandle = GLES20.glGetUniformLocation(m_program, "uMVPMatrix");
        m_sizeHandle = GLES20.glGetUniformLocation(m_program, "uPointSize");
        return GlUtil.checkGlError(getClass().getSimpleName() + ".init");
    }

    public void setPointSize(float size) {
        m_pointSize = size;
    }

    /** fovy in degrees, the width-to-height aspect, and the near and far planes. */
    public void setPerspective(float fovy, float aspect, float near, float far) {
        Matrix.perspectiveM(m_projection, 0, fovy, aspect, near, far);
    }

    /** matrix: the model matrix (16 floats); vertices: stride floats a point. */
    public void update(float[] matrix, float[] vertices, int stride) {
        m_model = matrix;
        m_stride = stride;
        m_vertices = vertices == null ? null : GlUtil.createFloatBuffer(vertices);
    }

    public int draw() {
        if (m_program == 0 || m_vertices == null || m_count == 0) {
            return -1;
        }
        if (m_model != null && m_model.length >= 16) {
            Matrix.multiplyMM(m_mvp, 0, m_projection, 0, m_model, 0);
        } else {
            System.arraycopy(m_projection, 0, m_mvp, 0, 16);
        }
        return drawPoints(m_mvp, m_vertices, 3, m_stride, m_count);
    }

    /** Draws count points of size floats (stride floats apart) from vertices, moved by matrix. */
    protected int drawPoints(float[] matrix, FloatBuffer vertices, int size, int stride, int count) {
        if (m_program == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        GLES20.glUniformMatrix4fv(m_mvpHandle, 1, false, matrix, 0);
        GLES20.glUniform1f(m_sizeHandle, m_pointSize);
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(m_positionHandle);
        GLES20.glVertexAttribPointer(m_positionHandle, size, GLES20.GL_FLOAT, false, stride * 4, vertices);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        GLES20.glDisableVertexAttribArray(m_positionHandle);
        GLES20.glUseProgram(0);
        return GlUtil.checkGlError(getClass().getSimpleName() + ".draw");
    }

    public void release() {
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
        m_vertices = null;
    }
}
