/*
 * Pose output filled by native code: four class probabilities, a final result code, a detect type,
 * a model version string and the inference time.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferencePoseResult implements java.lang.AutoCloseable{
    public int mResultRet = 0;
    public long mDanceInferenceElapsedMs = 0;
    public float mProbDance = 0.0f;
    public float mProbSitUpper = 0.0f;
    public float mProbSitMore = 0.0f;
    public float mProbStand = 0.0f;
    public int mFinalResult = 0;
    public long mDetectType = 0;
    public String mModelVersion = "";

    /**
     * Empty, so using this result in try-with-resources releases nothing.
     */
    @Override
    public void close() {}
}
