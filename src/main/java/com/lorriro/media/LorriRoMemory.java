/*
 * Holds one ByteBuffer that native code creates and frees, as an SLBaseDataUpload whose data
 * callback only logs the size and returns 0.
 */
package com.lorriro.media;

import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class LorriRoMemory extends SLBaseDataUpload {

    private static final  String TAG = "LorriRoMemory";
    //java层的内存对象buffer
    private ByteBuffer m_buffer ;
    public LorriRoMemory() {
        super();
    }

    /**
     * Asks native for a buffer of 2L*1024*1024*1024 = 2147483648 bytes. Returns -1 when the result
     * is null or its capacity differs from that number, otherwise 0.
     */
    public int init() {

        LogDebug.i(TAG,"test222 nativeCreaetByteBuffer java "+(2L*1024l*1024l*1024l)) ;
        m_buffer  = nativeCreaetByteBuffer((2L*1024l*1024l*1024l)) ;
        if (m_buffer == null || m_buffer.capacity() != (2L*1024l*1024l*1024l)) {
            LogDebug.i(TAG,"nativeCreaetByteBuffer failed, buffer "+(m_buffer == null ? "null" : ("capacity "+m_buffer.capacity()))) ;
            return -1;
        }
        return 0;
    }

    @Override
    public int onDataAvaiable(ByteBuffer buffer, int size, long pts, long duration, int flag) {
        LogDebug.i(TAG,"onDataAvaiable size "+size) ;
        return 0;
    }


    @Override
    public void release() {

        // The buffer is handed back to native before the base class releases its own state.
        nativeReleaseByteBuffer(m_buffer);
        m_buffer = null;
        LogDebug.i("memory","release") ;
        LogDebug.i("memory","release end") ;
        super.release();
    }

    private native int           nativeInit();
    private native void          nativeRelease() ;
    private native ByteBuffer    nativeCreaetByteBuffer(long cap) ;
    private native void          nativeReleaseByteBuffer(ByteBuffer buffer) ;





}
