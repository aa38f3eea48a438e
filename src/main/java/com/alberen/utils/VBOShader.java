package com.alberen.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Draws textured triangle meshes, one mesh per feature (the face-drift pieces): setIdxArray,
 * setVertexCoordArray and setTextureCoordArray upload a feature's triangle indices, 2D vertices
 * and texture coordinates into buffer objects, setVertexMat scales the vertices (uVertexMatrix),
 * draw(texture, feature) draws that feature with the texture on unit 0 (sTexture), through the
 * listener's sources and hooks like VBOShaderNonTexture. Int results are 0 on success, negative on
 * an error.
 */
public class VBOShader {
    private static final String VERTEX_SHADER =
            "uniform mat4 uVertexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uVertexMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int m_feature_cnt;
    private final int[] m_idx_vbo;
    private final int[] m_vertex_vbo;
    private final int[] m_texture_vbo;
    private final int[] m_idx_count;
    private final float[] m_vertex_mat = new float[16];
    private ShaderCb m_listener;
    private int m_program;
    private int m_position_handle = -1;
    private int m_texcoord_handle = -1;
    private int m_matrix_handle = -1;
    private int m_sampler_handle = -1;

    /** coordStyle as the renders pass it: the meshes bring their own coordinates, so it changes nothing. */
    public VBOShader(int coordStyle, int featureCnt) {
        m_feature_cnt = Math.max(0, featureCnt);
        m_idx_vbo = new int[m_feature_cnt];
        m_vertex_vbo = new int[m_feature_cnt];
        m_texture_vbo = new int[m_feature_cnt];
        m_idx_count = new int[m_feature_cnt];
        Matrix.setIdentityM(m_vertex_mat, 0);
    }

    public void setShaderListener(ShaderCb listener) {
        m_listener = listener;
    }

    /** shaderType is the type the listener's fragment source is asked for; copyStyle is kept by the renders. */
    public int init(int shaderType, int copyStyle) {
        if (m_program != 0) {
            return 0;
        }
        String vertex = m_listener != null ? m_listener.getVertexShader() : null;
        String fragment = m_listener != null ? m_listener.getFragmentShader(shaderType) : null;
        m_program = GlUtil.createProgram(vertex == null || vertex.isEmpty() ? VERTEX_SHADER : vertex,
                fragment == null || fragment.isEmpty() ? FRAGMENT_SHADER : fragment);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_position_handle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_texcoord_handle = GLES20.glGetAttribLocation(m_program, "aTextureCoord");
        m_matrix_handle = GLES20.glGetUniformLocation(m_program, "uVertexMatrix");
        m_sampler_handle = GLES20.glGetUniformLocation(m_program, "sTexture");
        if (m_feature_cnt > 0) {
            GLES20.glGenBuffers(m_feature_cnt, m_idx_vbo, 0);
            GLES20.glGenBuffers(m_feature_cnt, m_vertex_vbo, 0);
            GLES20.glGenBuffers(m_feature_cnt, m_texture_vbo, 0);
        }
        int ret = GlUtil.checkGlError("VBOShader.init");
        if (ret >= 0 && m_listener != null) {
            ret = m_listener.init_additional_parame(m_program);
        }
        if (ret < 0) {
            release();
        }
        return ret;
    }

    public int setIdxArray(int[] idx, int feature, int slot) {
        if (idx == null || feature < 0 || feature >= m_feature_cnt) {
            return -1;
        }
        ShortBuffer buffer = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i : idx) {
            buffer.put((short) i);
        }
        buffer.position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_idx_vbo[feature]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, idx.length * 2, buffer, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        m_idx_count[feature] = idx.length;
        return GlUtil.checkGlError("VBOShader.setIdxArray");
    }

    public int setVertexCoordArray(float[] vertex, int feature, int slot) {
        return upload(m_vertex_vbo, vertex, feature);
    }

    public int setTextureCoordArray(float[] texture, int feature, int slot) {
        return upload(m_texture_vbo, texture, feature);
    }

    private int upload(int[] vbo, float[] data, int feature) {
        if (data == null || feature < 0 || feature >= m_feature_cnt) {
            return -1;
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[feature]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, GlUtil.createFloatBuffer(data), GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return GlUtil.checkGlError("VBOShader.upload");
    }

    public void setVertexMat(float[] mat) {
        if (mat != null && mat.length >= 16) {
            System.arraycopy(mat, 0, m_vertex_mat, 0, 16);
        }
    }

    public int draw(int texture, int feature) {
        if (m_program == 0 || feature < 0 || feature >= m_feature_cnt || m_idx_count[feature] == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (m_sampler_handle >= 0) {
            GLES20.glUniform1i(m_sampler_handle, 0);
        }
        if (m_matrix_handle >= 0) {
            GLES20.glUniformMatrix4fv(m_matrix_handle, 1, false, m_vertex_mat, 0);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertex_vbo[feature]);
        GLES20.glEnableVertexAttribArray(m_position_handle);
        GLES20.glVertexAttribPointer(m_position_handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        if (m_texcoord_handle >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_texture_vbo[feature]);
            GLES20.glEnableVertexAttribArray(m_texcoord_handle);
            GLES20.glVertexAttribPointer(m_texcoord_handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }
        int ret = m_listener != null ? m_listener.set_additional_parame() : 0;
        if (ret >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_idx_vbo[feature]);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_idx_count[feature], GLES20.GL_UNSIGNED_SHORT, 0);
            ret = GlUtil.checkGlError("VBOShader.draw");
        }
        GLES20.glDisableVertexAttribArray(m_position_handle);
        if (m_texcoord_handle >= 0) {
            GLES20.glDisableVertexAttribArray(m_texcoord_handle);
        }
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ret = ShaderCb.endDraw(m_listener, ret);
        GLES20.glUseProgram(0);
        return ret;
    }

    public void release() {
        if (m_feature_cnt > 0) {
            GLES20.glDeleteBuffers(m_feature_cnt, m_idx_vbo, 0);
            GLES20.glDeleteBuffers(m_feature_cnt, m_vertex_vbo, 0);
            GLES20.glDeleteBuffers(m_feature_cnt, m_texture_vbo, 0);
        }
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
    }
}
