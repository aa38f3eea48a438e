package com.zalnenix;

import android.content.Context;

/**
 * The face effect graph (face_effect_gpu.binarypb) on a shared EGL context: frames go in through
 * getFrameProcessor(), and the listener hears whether a face was found.
 */
public class MPFaceEffectProcessor {
    private MPFrameProcessor frameProcessor;
    private MPDetectListener detectListener;

    public void open(Context context, long eglContext, boolean flip) {
        frameProcessor = new MPFrameProcessor(context, eglContext, "face_effect_gpu.binarypb", "input_video", "output_video");
    }

    public void setDetectListener(MPDetectListener listener) {
        detectListener = listener;
    }

    public MPFrameProcessor getFrameProcessor() {
        return frameProcessor;
    }

    public void close() {
        if (frameProcessor != null) {
            frameProcessor.release();
            frameProcessor = null;
        }
        detectListener = null;
    }
}
