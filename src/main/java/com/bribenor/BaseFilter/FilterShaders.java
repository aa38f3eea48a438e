package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/** Builds the fragment shaders of the filters for a texture type (2D or external OES). */
final class FilterShaders {
    private FilterShaders() {
    }

    /** A fragment shader sampling inputImageTexture at textureCoordinate; declarations go before main, body inside it. */
    static String fragment(BaseGLUtils.TextureType textureType, String declarations, String body) {
        boolean oes = textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
        return (oes ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + (oes ? "uniform samplerExternalOES inputImageTexture;\n" : "uniform sampler2D inputImageTexture;\n")
                + declarations
                + "void main() {\n"
                + body
                + "}\n";
    }
}
