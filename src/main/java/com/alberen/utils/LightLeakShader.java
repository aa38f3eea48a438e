package com.alberen.utils;

import android.opengl.GLES20;

import com.alberen.shader.BaseRectShader;

/**
 * Draws an image through a mask over the bound viewport with the program of BaseRectShader (2D
 * textures): the image texture is bound to unit 0 as sTexture and the mask to unit 1 as
 * sMaskTexture; vTextureCoord runs over the quad (flipped vertically for coordinate style 2, as
 * for framebuffer textures). The listener gives the fragment source (an empty one draws the image
 * where the mask is set) and its extra uniforms. Int results are 0 on success, negative on an error.
 */
public class LightLeakShader extends BaseRectShader {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D sMaskTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord) * texture2D(sMaskTexture, vTextureCoord).a;\n"
            + "}\n";

    public LightLeakShader(int coordStyle) {
        super(coordStyle);
    }

    public int init() {
        return init(1);
    }

    @Override
    protected String defaultFragmentShader(int shaderType) {
        return FRAGMENT_SHADER;
    }

    /** The mask sampler reads unit 1 (a uniform keeps its value in the program). */
    @Override
    protected void onProgramLinked(int program) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sMaskTexture"), 1);
        GLES20.glUseProgram(0);
    }

    public int draw(int imageTexture, int maskTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        int ret = draw(imageTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        return ret;
    }
}
