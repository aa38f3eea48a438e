package com.alberen.utils;

import com.alberen.shader.BaseRectShader;

/**
 * The rect shader of the 3D renders: draws a texture with the model-view-projection matrix that
 * setVertexMat gives.
 */
public class Shader3D extends BaseRectShader {
    public Shader3D(int coordStyle) {
        super(coordStyle);
    }

    /** type: the texture's type (0 OES, 1 2D); copyStyle: how the owner copies its frames. */
    public int init(int type, int copyStyle) {
        return init(type);
    }
}
