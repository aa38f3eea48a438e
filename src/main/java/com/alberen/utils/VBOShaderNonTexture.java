package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Draws triangle meshes without texture coordinates (masks of face features), one mesh per
 * feature: setIdxArray and setVertexCoordArray upload a feature's triangle indices and 2D vertices
 * into buffer objects, draw(texture, feature) draws that feature with the program (the listener's
 * sources, else a white fill; the texture is bound to unit 0 as sTexture). Int results are 0 on
 * success, negative on an error. VBOShader adds texture coordinates through the protected hooks.
 */
public class VBOShaderNonTexture {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(1.0);\n"
            + "}\n";

    protected final int m_feature_cnt;
    private final int[] m_idx_vbo;
    private final int[] m_vertex_vbo;
    private final int[] m_idx_count;
    private final String m_vertex_source;
    private final String m_fragment_source;
    private ShaderCb m_listener;
    private int m_program;
    private int m_position_handle = -1;
    protected int m_sampler_handle = -1;

    /** coordStyle as the renders pass it: the meshes bring their own coordinates, so it changes nothing. */
    public VBOShaderNonTexture(int coordStyle, int featureCnt) {
        this(featureCnt, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** A mesh shader whose program defaults to the given sources. */
    protected VBOShaderNonTexture(int featureCnt, String vertexSource, String fragmentSource) {
        m_feature_cnt = Math.max(0, featureCnt);
        m_idx_vbo = new int[m_feature_cnt];
        m_vertex_vbo = new int[m_feature_cnt];
        m_idx_count = new int[m_feature_cnt];
        m_vertex_source = vertexSource;
        m_fragment_source = fragmentSource;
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
        m_program = GlUtil.createProgram(vertex == null || vertex.isEmpty() ? m_vertex_source : vertex,
                fragment == null || fragment.isEmpty() ? m_fragment_source : fragment);
        if (m_program <= 0) {
            m_program = 0;
            return -1;
        }
        m_position_handle = GLES20.glGetAttribLocation(m_program, "aPosition");
        m_sampler_handle = GLES20.glGetUniformLocation(m_program, "sTexture");
        if (m_feature_cnt > 0) {
            GLES20.glGenBuffers(m_feature_cnt, m_idx_vbo, 0);
            GLES20.glGenBuffers(m_feature_cnt, m_vertex_vbo, 0);
        }
        onProgramLinked(m_program);
        int ret = GlUtil.checkGlError(getClass().getSimpleName() + ".init");
        if (ret >= 0 && m_listener != null) {
            ret = m_listener.init_additional_parame(m_program);
        }
        if (ret < 0) {
            release();
        }
        return ret;
    }

    /** Uploads the triangle indices of feature (slot is the feature's buffer kind, indices). */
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
        return GlUtil.checkGlError("setIdxArray");
    }

    /** Uploads the 2D vertices (x, y pairs) of feature (slot is the feature's buffer kind, vertices). */
    public int setVertexCoordArray(float[] vertex, int feature, int slot) {
        return upload(m_vertex_vbo, vertex, feature);
    }

    /** Uploads data into feature's buffer of vbo. */
    protected int upload(int[] vbo, float[] data, int feature) {
        if (data == null || feature < 0 || feature >= m_feature_cnt) {
            return -1;
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[feature]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, GlUtil.createFloatBuffer(data), GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return GlUtil.checkGlError("upload");
    }

    public int draw(int texture, int feature) {
        if (m_program == 0 || feature < 0 || feature >= m_feature_cnt || m_idx_count[feature] == 0) {
            return -1;
        }
        GLES20.glUseProgram(m_program);
        bindTexture(texture);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_vertex_vbo[feature]);
        GLES20.glEnableVertexAttribArray(m_position_handle);
        GLES20.glVertexAttribPointer(m_position_handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        enableAttributes(feature);
        int ret = m_listener != null ? m_listener.set_additional_parame() : 0;
        if (ret >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_idx_vbo[feature]);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_idx_count[feature], GLES20.GL_UNSIGNED_SHORT, 0);
            ret = GlUtil.checkGlError(getClass().getSimpleName() + ".draw");
        }
        GLES20.glDisableVertexAttribArray(m_position_handle);
        disableAttributes();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ret = ShaderCb.endDraw(m_listener, ret);
        GLES20.glUseProgram(0);
        return ret;
    }

    /** Hook: the program is linked (before the listener's init); look up more handles, make more buffers. */
    protected void onProgramLinked(int program) {
    }

    /** Hook: binds texture to unit 0 when the program samples sTexture. */
    protected void bindTexture(int texture) {
        if (m_sampler_handle >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(m_sampler_handle, 0);
        }
    }

    /** Hook: sets more attributes and uniforms of feature before the draw. */
    protected void enableAttributes(int feature) {
    }

    /** Hook: undoes enableAttributes after the draw. */
    protected void disableAttributes() {
    }

    /** Hook: frees what onProgramLinked made. */
    protected void onRelease() {
    }

    public void release() {
        if (m_feature_cnt > 0) {
            GLES20.glDeleteBuffers(m_feature_cnt, m_idx_vbo, 0);
            GLES20.glDeleteBuffers(m_feature_cnt, m_vertex_vbo, 0);
            Arrays.fill(m_idx_count, 0);
        }
        onRelease();
        if (m_program != 0) {
            GLES20.glDeleteProgram(m_program);
            m_program = 0;
        }
    }
}
