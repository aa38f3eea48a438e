package com.alberen.shader;

/**
 * Vertex matrices that the rect shaders share.
 */
public final class BaseObj {
    /** Mirrors the picture top to bottom (y' = -y). */
    public static final float[] VertexMatFlipY = {
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f,
    };

    private BaseObj() {
    }
}
