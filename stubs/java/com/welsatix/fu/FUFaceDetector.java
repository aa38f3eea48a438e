package com.welsatix.fu;

import android.content.Context;

/**
 * Stand-in for the face tracker of the FaceU face-effects SDK, a native library that no registry
 * serves. It tracks nothing: init keeps the tracking size it is given, trackFace finds no face
 * and the serialized face info is empty; release() frees nothing.
 */
public class FUFaceDetector {
    private int mWidth;
    private int mHeight;

    public int init(Context context, int width, int height, boolean tongue, boolean front, String bundlePath,
                    byte[] modelData) {
        mWidth = width;
        mHeight = height;
        return 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Returns the number of faces found: none. */
    public int trackFace(byte[] imgData, int width, int height, int devOri, boolean front) {
        return 0;
    }

    public String getSerialFaceInfo() {
        return "";
    }

    public void release() {
    }
}
