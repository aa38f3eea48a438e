package com.dimension.matrix;

import android.opengl.Matrix;

/**
 * The camera of a 3D view of width x height: a 90 degree perspective looking down -z from
 * height / 2 away, so a quad of that size at z = 0 just fills the view.
 */
public class DefaultCamera {
    private final float[] mOriginCamera = new float[16];
    private final float[] mPerspectiveProj = new float[16];

    public DefaultCamera() {
        Matrix.setIdentityM(mOriginCamera, 0);
        Matrix.setIdentityM(mPerspectiveProj, 0);
    }

    /** -1 for an empty view. */
    public int init(int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        float distance = height / 2.0f;
        Matrix.setLookAtM(mOriginCamera, 0, 0f, 0f, distance, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.perspectiveM(mPerspectiveProj, 0, 90f, (float) width / height, 1f, distance * 4f);
        return 0;
    }

    public float[] getOriginCamera() {
        return mOriginCamera;
    }

    public float[] getPerspectiveProj() {
        return mPerspectiveProj;
    }
}
