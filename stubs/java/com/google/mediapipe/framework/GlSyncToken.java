package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's GL sync token (a fence that a consumer of a texture frame hands back).
 * The SDK is not in the build and no GL fence is made: waiting on it returns at once.
 */
public interface GlSyncToken {
    void waitOnCpu();

    void release();
}
