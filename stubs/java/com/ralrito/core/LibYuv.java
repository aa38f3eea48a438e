package com.ralrito.core;

/**
 * Stand-in for the native YUV conversion library under the name the face tracker's manager uses:
 * the same library as com.livecloud.jni.LibYuv, whose stand-in converts nothing.
 */
public class LibYuv extends com.livecloud.jni.LibYuv {
}
