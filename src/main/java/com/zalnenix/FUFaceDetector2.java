package com.zalnenix;

import android.content.Context;

import com.bribenor.Detector.DetectorUtils;

/**
 * The FU face detector as a camera surface's buffer listener: it hands every frame that the
 * surface lends for detection on to com.bribenor.Detector.FUFaceDetector2, which runs the
 * detection, and reads that detector's results back.
 */
public class FUFaceDetector2 implements MPUtils.OnBufferAvailableListener {
    private final com.bribenor.Detector.FUFaceDetector2 mDetector = new com.bribenor.Detector.FUFaceDetector2();

    public int initDetector(Context context, String modelPath, byte[] key) {
        return mDetector.openFUFaceDetection(context, modelPath, key, DetectorUtils.DETECTOR_MASK_ALL);
    }

    public void releaseDetector() {
        mDetector.closeFUFaceDetection(DetectorUtils.DETECTOR_MASK_ALL);
    }

    public byte[] getExpressionInfo(long timestamp, boolean exactTimestamp) {
        return mDetector.getFUExpressionInfo(timestamp, exactTimestamp);
    }

    public String getFace(long timestamp, boolean exactTimestamp) {
        return mDetector.getFUFace(timestamp, exactTimestamp);
    }

    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface buffer) {
        mDetector.onDetectingBufferAvailable(listener -> buffer.getDetectingBuffer(listener::onDetectingBuffer));
    }
}
