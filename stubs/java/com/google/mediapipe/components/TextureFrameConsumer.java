package com.google.mediapipe.components;

import com.google.mediapipe.framework.AppTextureFrame;

/** Stand-in for MediaPipe's texture frame consumer (the SDK is not in the build): takes a frame and releases it when done. */
public interface TextureFrameConsumer {
    void onNewFrame(AppTextureFrame frame);
}
