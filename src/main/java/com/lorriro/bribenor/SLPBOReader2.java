/*
 * Wraps a native reader. The constructor calls nativeInit, and each instance method forwards the
 * mHandle inherited from SLBaseNativeInstance to its native counterpart. release ends the native
 * instance, and releaseGLResource frees only its GL-side resources.
 */
package com.lorriro.bribenor;

import com.lorriro.media.SLBaseNativeInstance;

public class SLPBOReader2 extends SLBaseNativeInstance {
    public SLPBOReader2() {
        super();
        nativeInit();
    }

    /**
     * Static, so it needs no handle and works only on the arrays passed in.
     */
    public static native void ABGRToNV21(byte[] data, byte[] buffer, int width, int height);

    private native void nativeDone(long handle);
    private native int nativeInit();
    private native int readScaledRGBBuffer(long handle, int width, int height, byte[] buffer, int xPadding, int yPadding);
    private native void releaseGLResource(long handle);

    public int readScaledRGBBuffer(int width, int height, byte[] buffer, int xPadding, int yPadding) {
        return readScaledRGBBuffer(mHandle, width, height, buffer, xPadding, yPadding);
    }

    public void release() {
        nativeDone(mHandle);
    }

    public void releaseGLResource() {
        releaseGLResource(mHandle);
    }
}
