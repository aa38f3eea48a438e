package com.alberen.utils;

import android.opengl.Matrix;

import com.alberen.shader.PointsShader;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Draws the vertices of a face mesh as red points of size 6 (the key points shown over the
 * face-drift effect), one vertex set per feature, scaled by the vertex matrix, with the program of
 * PointsShader. Int results are 0 on success, negative on an error.
 */
public class VBOPointShader extends PointsShader {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n"
            + "}\n";

    private final FloatBuffer[] m_vertices;
    private final float[] m_vertex_mat = new float[16];

    public VBOPointShader(int featureCnt) {
        super(FRAGMENT_SHADER);
        m_vertices = new FloatBuffer[Math.max(0, featureCnt)];
        Matrix.setIdentityM(m_vertex_mat, 0);
        setPointSize(6.0f);
    }

    public int init() {
        return initProgram();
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
        if (feature < 0 || feature >= m_vertices.length || m_vertices[feature] == null) {
            return -1;
        }
        return drawPoints(m_vertex_mat, m_vertices[feature], 2, 2, m_vertices[feature].capacity() / 2);
    }
}
