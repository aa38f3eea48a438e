/*
 * Holds one uploaded packet: a direct buffer plus its size, pts, dts and flags, each set through
 * plain setters. onResetBuffer replaces the buffer with a new allocation, and onUploadEnd hands
 * the stored fields to onDataAvaiable. The base onDataAvaiable only logs and returns 0, so
 * subclasses must override it to consume the data.
 */
package com.lorriro.media;

import com.ralrito.utils.LogDebug;
import com.lorriro.base.SLDataUploadListener;

import java.nio.ByteBuffer;

public class SLBaseDataUpload extends SLBaseNativeInstance implements SLDataUploadListener {
    private static final String TAG = SLBaseDataUpload.class.getSimpleName();
    private int m_uploadSize = 0;
    private long m_uploadPts = 0;
    private long m_uploadDts = 0;
    private int m_uploadFlags = 0;
    private ByteBuffer m_uploadBuffer;

    public SLBaseDataUpload(){
    }

    /**
     * Replaces the buffer with a new direct buffer of i_nAllocLen bytes; the old contents are not
     * copied over.
     */
    private void onResetBuffer(int i_nAllocLen) {
        m_uploadBuffer = null;
        m_uploadBuffer = ByteBuffer.allocateDirect(i_nAllocLen);
        LogDebug.i(TAG, "onResetBuffer alloc size " + i_nAllocLen);
    }

    /**
     * Returns the result of onDataAvaiable, so an override's return value passes straight back to
     * the caller.
     */
    private int onUploadEnd(){
        LogDebug.i(TAG, "onUploadEnd size " + m_uploadSize + " pts " + m_uploadPts + " dts "+ m_uploadDts + " flags " + m_uploadFlags);
        return onDataAvaiable(m_uploadBuffer, m_uploadSize, m_uploadPts, m_uploadDts, m_uploadFlags);
    }

    public ByteBuffer getBuffer() {
        return m_uploadBuffer;
    }

    public long getDts() {
        return m_uploadDts;
    }

    public int getFlags() {
        return m_uploadFlags;
    }

    public long getPts() {
        return m_uploadPts;
    }

    public int getSize() {
        return m_uploadSize;
    }

    /**
     * Default handling ignores the buffer and timestamps and always reports 0.
     */
    @Override
    public int onDataAvaiable(ByteBuffer _buffer, int _len, long _pts, long _dts, int _flags) {
        LogDebug.i(TAG,"onDataAvaiable size " + _len);
        return 0;
    }

    /**
     * Only drops the buffer reference; the size, timestamps and flags keep their last values.
     */
    protected void release() {
        m_uploadBuffer = null;
    }

    public void setBuffer(ByteBuffer m_uploadBuffer) {
        this.m_uploadBuffer = m_uploadBuffer;
    }

    public void setDts(long m_uploadDts) {
        this.m_uploadDts = m_uploadDts;
    }

    public void setFlags(int m_uploadFlags) {
        this.m_uploadFlags = m_uploadFlags;
    }

    public void setPts(long m_uploadPts) {
        this.m_uploadPts = m_uploadPts;
    }

    public void setSize(int m_uploadSize) {
        this.m_uploadSize = m_uploadSize;
    }
}
