package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

/**
 * Hooks of a shader program that a copy shader asks its listener for: the sources to compile,
 * a chance to look up extra uniforms once the program is linked, to set them before each draw,
 * and to clean up after it. An empty source means the shader's own default. The int results
 * are 0 on success, negative on an error.
 */
public interface ShaderCb {

    String getVertexShader();

    String getFragmentShader(int shaderType);

    int init_additional_parame(int program);

    int set_additional_parame();

    int draw_end();

    /**
     * Draws the full-viewport quad (a 4-vertex triangle strip of 2D positions and texture
     * coordinates) with the program in use, between listener's hooks: the draw runs only when
     * set_additional_parame succeeds, and draw_end's result counts when the draw had no error.
     */
    static int drawQuad(ShaderCb listener, int positionHandle, int texCoordHandle,
                        FloatBuffer vertices, FloatBuffer texCoords, String tag) {
        vertices.position(0);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        int ret = listener != null ? listener.set_additional_parame() : 0;
        if (ret >= 0) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            ret = GlUtil.checkGlError(tag);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        return endDraw(listener, ret);
    }

    /** Calls listener's draw_end after a draw whose result was ret; its error counts when ret had none. */
    static int endDraw(ShaderCb listener, int ret) {
        if (listener != null) {
            int end = listener.draw_end();
            if (ret >= 0) {
                ret = end;
            }
        }
        return ret;
    }
}
