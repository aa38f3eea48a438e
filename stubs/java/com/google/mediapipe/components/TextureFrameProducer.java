package com.google.mediapipe.components;

/** Stand-in for MediaPipe's texture frame producer (the SDK is not in the build): hands its frames to one consumer. */
public interface TextureFrameProducer {
    void setConsumer(TextureFrameConsumer consumer);
}
