/*
 * Per-frame detection output filled by native code. mFaces starts as an empty array, so a result
 * that was never filled iterates as zero faces.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceFaceDetectResult {
    public int mResultRet;
    public int mFrameWidth;
    public int mFrameHeight;
    public int mProcessElapsedMs;
    public long mFrameTimestampNs;
    public HJInferenceFaceDetectRect[] mFaces = new HJInferenceFaceDetectRect[0];
}
