package com.alberen.utils;

import com.alberen.shader.BaseRectShader;

/**
 * Copies a texture over the bound viewport (see BaseRectShader): the texture type (0 OES, 1 2D) and
 * the copy style that a render hands over are given to init; every copy style copies the texture
 * unchanged. Int results are 0 on success, negative on an error.
 */
public class CopyShader extends BaseRectShader {
    public CopyShader(int coordStyle) {
        super(coordStyle);
    }

    public int init(int shaderType, int copyStyle) {
        return init(shaderType);
    }
}
