package com.qihoo.livecloud.recorder.input;

/**
 * Stand-in for the recorder's native water-mark converter (ARGB pixels into the recorder's YUV
 * buffers); the native library is not in the build, so the buffers are left as given.
 */
public class WaterMarker {

    public static void transformARGB2NV21(byte[] yuv, byte[] mask, int[] argb, int width, int height) {
    }
}
