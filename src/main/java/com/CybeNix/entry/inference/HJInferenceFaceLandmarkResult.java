/*
 * Per-frame landmark output filled by native code: face box, yaw, pitch and roll, timings split
 * between the detection and landmark stages, and mLandmarkCount points.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceFaceLandmarkResult {
    public int mResultRet = 0;
    public int mFrameWidth = 0;
    public int mFrameHeight = 0;
    public int mProcessElapsedMs = 0;
    public int mFaceDetectElapsedMs = 0;
    public int mFaceLandmarkElapsedMs = 0;
    public int mLandmarkCount = 0;
    public float mFaceLeft = 0.0f;
    public float mFaceTop = 0.0f;
    public float mFaceWidth = 0.0f;
    public float mFaceHeight = 0.0f;
    public float mYaw = 0.0f;
    public float mPitch = 0.0f;
    public float mRoll = 0.0f;
    /**
     * Both arrays start empty rather than null, so a result that was never filled reports no
     * points.
     */
    public float[] mPointX = new float[0];
    public float[] mPointY = new float[0];
}
