package com.google.mediapipe.framework;

/** Stand-in for MediaPipe's output stream callback (the SDK is not in the build). */
public interface PacketCallback {
    void process(Packet packet);
}
