package com.welsatix.fu;

/**
 * Stand-in for the face tracker of the FaceU face-effects SDK, a native library that no registry
 * serves. It tracks nothing; release() frees nothing.
 */
public class FUFaceDetector {

    public void release() {
    }
}
