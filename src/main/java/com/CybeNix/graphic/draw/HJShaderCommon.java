package com.CybeNix.graphic.draw;

import android.opengl.GLES20;

import com.alberen.utils.ShaderUtils;

/** GL helpers of this module's drawing: the same texture set-up as ShaderUtils. */
public final class HJShaderCommon {
    private HJShaderCommon() {
    }

    /**
     * Creates a texture of style (0 external OES, 1 2D) into texIds[0] with linear filtering and
     * edge clamping; returns its id, or a negative error.
     */
    public static int textureCreate(int style, int[] texIds) {
        int id = ShaderUtils.s_genTexId(style, texIds);
        if (id < 0) {
            return id;
        }
        int ret = ShaderUtils.s_setTexParam(style);
        return ret < 0 ? ret : id;
    }

    public static void viewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }
}
