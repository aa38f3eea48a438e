package com.qihoo.livecloud.undistort;

/** Stand-in for the SDK's native undistortion; the native library is not in the build (no handle is made). */
public class UnDistortJni {

    public static long undistort_create(int type, int width, int height) { return 0; }

    public static void undistort_set_param(long handle, int key, int value) { }

    public static int undistort_one_frame(long handle, int textureId) { return textureId; }

    public static void undistort_destory(long handle) { }
}
