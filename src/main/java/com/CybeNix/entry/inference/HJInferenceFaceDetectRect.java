/*
 * One detected face: a box given by left, top, width and height, plus two parallel five-entry
 * arrays of keypoint coordinates.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceFaceDetectRect {
    public float mLeft;
    public float mTop;
    public float mWidth;
    public float mHeight;
    public float[] mPointX = new float[5];
    public float[] mPointY = new float[5];
    public boolean mHasFace5;
}
