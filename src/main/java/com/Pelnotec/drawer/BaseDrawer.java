package com.Pelnotec.drawer;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader loading of the drawers. A null source gives the default shader of its type: the vertex
 * shader passes vPosition and inputTextureCoordinate through; the fragment shader samples an
 * external (camera, OES) texture and mirrors it horizontally while isFrontCamera is 1.
 */
public class BaseDrawer {
    private static final String TAG = "BaseDrawer";

    private static final String DEFAULT_VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = vPosition;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";

    private static final String DEFAULT_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES s_texture;\n"
            + "uniform int isFrontCamera;\n"
            + "void main() {\n"
            + "  vec2 coord = textureCoordinate;\n"
            + "  if (isFrontCamera == 1) {\n"
            + "    coord.x = 1.0 - coord.x;\n"
            + "  }\n"
            + "  gl_FragColor = texture2D(s_texture, coord);\n"
            + "}\n";

    /** Compiles a shader of type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER); 0 when it fails. */
    protected int loadShader(int type, String shaderCode) {
        if (shaderCode == null) {
            shaderCode = type == GLES20.GL_VERTEX_SHADER ? DEFAULT_VERTEX_SHADER : DEFAULT_FRAGMENT_SHADER;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
