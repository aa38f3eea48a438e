package com.utils.glprogram;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * An active uniform or attribute of a linked program: its name, location, GL type and array size,
 * with setters that hand values to it in the program in use.
 */
public class GLShaderArg {
    private static final int GL_SAMPLER_EXTERNAL_OES = 0x8D66;

    public final String name;
    public final int location;
    public final int type;
    public final int size;

    public GLShaderArg(String name, int location, int type, int size) {
        this.name = name;
        this.location = location;
        this.type = type;
        this.size = size;
    }

    /** Binds texture to texture unit index (external OES for an external sampler, else 2D) and points the sampler at it. */
    public void setTexture(int index, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(type == GL_SAMPLER_EXTERNAL_OES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(location, index);
    }

    /** Feeds the attribute from fb, dataSize floats per vertex starting at float offset. */
    public void setAttribute(FloatBuffer fb, int dataSize, int offset) {
        fb.position(offset);
        GLES20.glVertexAttribPointer(location, dataSize, GLES20.GL_FLOAT, false, 0, fb);
        GLES20.glEnableVertexAttribArray(location);
    }

    public void setMat4(float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
