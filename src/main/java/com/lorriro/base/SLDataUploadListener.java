/*
 * Callback receiving media buffers with length, timestamps and a style code.
 */
package com.lorriro.base;

import java.nio.ByteBuffer;

public interface SLDataUploadListener {
    public int onDataAvaiable(ByteBuffer byteBuffer, int byteLen, long dts, long pts, int byteStyle);
}
