package com.livecloud.jni;

/** Stand-in for the SDK's native YUV conversion library; the native library is not in the build, so nothing is converted (-1). */
public class LibYuv {

    public static int turnAndRotation(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight,
                                      int rotation, int format, int mirror) {
        return -1;
    }
}
