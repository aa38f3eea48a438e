package com.dimension.matrix;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrix helpers for the 3D renders (the layout of android.opengl.Matrix).
 */
public final class TransMatrix {
    private TransMatrix() {
    }

    /** out = a * b; out may be a or b. */
    public static void multiple(float[] out, float[] a, float[] b) {
        float[] product = new float[16];
        Matrix.multiplyMM(product, 0, a, 0, b, 0);
        System.arraycopy(product, 0, out, 0, 16);
    }

    /** A new scale matrix. */
    public static float[] scale(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, x, y, z);
        return m;
    }

    public static void copy(float[] dst, float[] src) {
        System.arraycopy(src, 0, dst, 0, 16);
    }
}
