package com.zalnenix;

import android.content.Context;

import com.google.mediapipe.framework.AppTextureFrame;

/**
 * Runs a MediaPipe graph (a .binarypb asset) on the frames it is given, from the graph's input
 * stream to its output stream. MediaPipe's native graph runner is not in the build, so no graph
 * runs: every frame is handed back (released) at once and no result comes out.
 */
public class MPFrameProcessor {
    public MPFrameProcessor(Context context, long nativeContext, String graphName, String inputStream, String outputStream) {
    }

    public void onNewFrame(AppTextureFrame frame) {
        if (frame != null) {
            frame.release();
        }
    }

    public void close() {
    }
}
