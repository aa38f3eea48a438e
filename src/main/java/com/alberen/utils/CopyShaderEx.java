package com.alberen.utils;

/**
 * The copy shader whose program a ShaderCb listener may replace or extend (its sources, extra
 * uniforms before each draw, clean-up after it); see CopyShader.
 */
public class CopyShaderEx extends CopyShader {

    public CopyShaderEx(int coordStyle) {
        super(coordStyle);
    }
}
