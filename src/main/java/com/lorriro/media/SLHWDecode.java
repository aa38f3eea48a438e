/*
 * Wraps an Android MediaCodec video decoder that is fed by a native handle. The native side fills
 * the codec config buffers and each compressed packet, and Java decodes to a Surface, then reports
 * each decoded frame's pts back to the native side. The expected order is setSurface, then
 * slCreate, then slDecode repeated, with slRender after each frame that slDecode returns, and
 * finally slFlush or slRelease. Every public entry point locks m_sync, so surface changes and
 * codec calls never interleave. Results use HW_RET codes: negative values are errors, and positive
 * values report a status such as would-block or end of stream.
 */
package com.lorriro.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.lorriro.codec.SLHWDecListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SLHWDecode extends SLBaseNativeInstance implements SLHWDecListener {
    private static final String TAG = SLHWDecode.class.getSimpleName();

    private static final int HW_RET_OK = 0;
    private static final int HW_RET_ERROR = -1;
    private static final int HW_RET_NEED_SURFACE = 1;
    private static final int HW_RET_NEED_WOULD_BLOCK = 3;
    private static final int HW_RET_PRE_EOF = 4;
    private static final int HW_RET_EOF = 5;

    private Surface m_surface = null;
    private MediaCodec m_codec = null;
    private Object m_sync= new Object();
    private ByteBuffer[] m_InputBuffers = null;
    private MediaCodec.BufferInfo m_info = null;

    /**
     * Read by priInput after nativeGetMdat fills the input buffer, giving the byte count and
     * timestamp to queue.
     */
    public int m_nMdatSize = 0;             /**< Mdat size .*/
    public long m_nMdatPts = 0;            /**< Mdat pts .*/

    /**
     * Index of the decoded output buffer that priOutput keeps until slRender releases it.
     */
    private int m_curOutIdx = 0;
    /**
     * Counters used only in log messages.
     */
    private int m_inputStatIdx = 0;
    private int m_outputStatIdx = 0;

    /**
     * Queues at most one input packet, then takes at most one output frame. A negative input
     * result skips the output step, but a would-block input (3) still tries the output.
     */
    private int priDecode() {
        int nRet;

        nRet = priInput();
        if (nRet < HW_RET_OK) {
            return nRet;
        }
        nRet = priOutput();

        return nRet;
    }

    /**
     * Discards every queued input and output buffer, so any index held in m_curOutIdx is no longer
     * valid.
     */
    @SuppressLint("NewApi")
    private int priFlush() {
        int nRet = HW_RET_OK;

        m_codec.flush();
        LogDebug.i(TAG, "flush codec");
        return nRet;
    }

    /**
     * Dequeues an input buffer without waiting and returns 3 when none is free. Native code fills
     * the buffer: a result of 4 queues an empty end-of-stream buffer, and any other non-negative
     * result queues m_nMdatSize bytes at m_nMdatPts. The native result is returned so callers see
     * the pre-EOF state.
     */
    @SuppressLint("NewApi")
    private int priInput() {
        int nRet;
        int nIndex;
        ByteBuffer buffer = null;

        nIndex = m_codec.dequeueInputBuffer(0);
        if (nIndex < 0) {
            nRet = HW_RET_NEED_WOULD_BLOCK;

            return nRet;
        }

        // Uses the input buffer array captured in priSLCreate.
        buffer = m_InputBuffers[nIndex];
        if (null == buffer) {
            nRet = HW_RET_ERROR;

            return nRet;
        }

        nRet = nativeGetMdat(mHandle, buffer);

        if (nRet < HW_RET_OK) {
            return nRet;
        }

        if (nRet == HW_RET_PRE_EOF) {
            m_codec.queueInputBuffer(nIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            m_codec.queueInputBuffer(nIndex, 0, m_nMdatSize, m_nMdatPts, 0);
        }


        LogDebug.i(TAG,"hwcodec input idx " + nIndex + " packet " + m_inputStatIdx + " size " + m_nMdatSize + " pts " + m_nMdatPts);
        m_inputStatIdx++;

        return nRet;
    }

    /**
     * Type 0 maps to AVC and 1 to HEVC; any other type gives an empty string, which makes
     * priSLCreate fail.
     */
    private String priMapMine(int i_nType) {
        String mime = "";

        switch (i_nType) {
            case 0:
                mime = MediaFormat.MIMETYPE_VIDEO_AVC;
                break;

            case 1:
                mime = MediaFormat.MIMETYPE_VIDEO_HEVC;

            default:
                break;
        }

        return mime;
    }

    /**
     * Polls output without waiting. A format change is logged and the loop polls again;
     * try-again-later and buffers-changed both return 3, and any other negative index returns -1.
     * An end-of-stream buffer is released without rendering and returns 5. A decoded frame keeps
     * its index, passes its pts in microseconds to native code, and returns 0 with the buffer
     * still held.
     */
    @SuppressLint("NewApi")
    private int priOutput() {
        int nRet;
        int nIndex;

        while (true) {
            nIndex = m_codec.dequeueOutputBuffer(m_info, 0);

            if (nIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                nRet = HW_RET_NEED_WOULD_BLOCK;
                LogDebug.i(TAG, "hwcodec try again later");
                break;
            } else if (nIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                LogDebug.i(TAG, "hwcodec output format change - New format " + m_codec.getOutputFormat());
            } else if (nIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                LogDebug.i(TAG, "hwcodec buffer change");
                nRet = HW_RET_NEED_WOULD_BLOCK;
                break;
            } else if (nIndex < 0) {
                LogDebug.e(TAG, "outdx err: " + nIndex);
                nRet = HW_RET_ERROR;
                break;
            } else if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                m_codec.releaseOutputBuffer(nIndex, false);
                nRet = HW_RET_EOF;
                break;
            } else {
                long nPts = m_info.presentationTimeUs;
                m_curOutIdx = nIndex;
                nativeSetOutput(mHandle, nPts);

                nRet = HW_RET_OK;
                LogDebug.i(TAG,"hwcodec output " + m_outputStatIdx + " pts " + nPts);
                m_outputStatIdx++;
                break;
            }
        }


        return nRet;
    }

    /**
     * After this m_codec is null, so the public calls take their no-codec path and return 0.
     */
    @SuppressLint("NewApi")
    private int priRelease() {
        int nRet = HW_RET_OK;

        LogDebug.i(TAG, "release codec");
        m_codec.stop();
        m_codec.release();
        m_codec = null;
        LogDebug.i(TAG, "release codec end");

        return nRet;
    }

    /**
     * true renders the held buffer to the surface and false drops it; this is meaningful only
     * after slDecode returned 0, since only that sets m_curOutIdx.
     */
    @SuppressLint("NewApi")
    private int priRender(boolean valid) {
        int nRet = HW_RET_OK;
        m_codec.releaseOutputBuffer(m_curOutIdx, valid);
        return nRet;
    }

    /**
     * Validates the type and size, creates the format and the decoder, and sizes direct buffers
     * from the CSD lengths (null when a length is 0 or less). Native code then fills them, they
     * are attached as csd-0 and csd-1, and the codec is configured with the surface, started, and
     * its input buffers are captured. Any failure after the decoder exists releases it and clears
     * m_codec.
     */
    @SuppressLint("NewApi")
    private int priSLCreate(int i_nType, int i_nWidth, int i_nHeight, int i_nCSD0Len, int i_nCSD1Len) {
        int nRet = HW_RET_ERROR;
        String mime;
        MediaFormat format = null;
        ByteBuffer csd0 = null;
        ByteBuffer csd1 = null;

        mime = priMapMine(i_nType);
        if (mime.equals("")) {
            return nRet;
        }

        // Zero or negative dimensions are rejected before any codec is created.
        if (i_nWidth <= 0 || i_nHeight <= 0) {
            LogDebug.e(TAG, "i_nWidth: " + i_nWidth + " i_nHeight: " + i_nHeight);
            return nRet;
        }

        LogDebug.i(TAG, "hwcodec create codec w " + i_nWidth + " h " + i_nHeight + " cs0 " + i_nCSD0Len + " cs1 " + i_nCSD1Len);

        m_info = new MediaCodec.BufferInfo();
        format = MediaFormat.createVideoFormat(mime, i_nWidth, i_nHeight);

        if (null == format) {

            LogDebug.e(TAG, "format null");
            return nRet;
        }

        try {
            m_codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return nRet;
        }

        if (null == m_codec) {
            LogDebug.e(TAG, "createDecoderByType fail");
            return nRet;
        }

        // Non-zero CSD length indicates that CSD do exist
        if (i_nCSD0Len > 0) {

            csd0 = ByteBuffer.allocateDirect(i_nCSD0Len);
        }

        if (i_nCSD1Len > 0) {

            csd1 = ByteBuffer.allocateDirect(i_nCSD1Len);
        }

        // Called even when both lengths are zero, in which case both arguments are null.
        nRet = nativeGetCSD(mHandle, csd0, csd1);
        if (nRet <  HW_RET_OK ) {
            m_codec.release();
            m_codec = null;
            return nRet;
        }
        if (i_nCSD0Len > 0) {
            format.setByteBuffer("csd-0", csd0);
        }

        if (i_nCSD1Len > 0) {
            format.setByteBuffer("csd-1", csd1);
        }


        try {
            // Passing the surface makes decoded frames render to it instead of going to readable
            // byte buffers.
            m_codec.configure(format, m_surface,null, 0);
        } catch (IllegalArgumentException e) {
            LogDebug.i(TAG, "codec configure fail");
            e.printStackTrace();
            m_codec.release();
            m_codec = null;
            return HW_RET_ERROR;
        }

        m_codec.start();

        m_InputBuffers = m_codec.getInputBuffers();

        LogDebug.i(TAG, "hwcodec create end===== format  " + format);

        // On success this is the non-negative result of nativeGetCSD.
        return nRet;
    }

    public void setSurface(Surface i_surface) {
        synchronized (m_sync) {
            m_surface = i_surface;
        }
    }

    /**
     * Returns -1 when the native handle is invalid, and 1 when no surface is set yet so the caller
     * can set one and retry. An IllegalStateException leaves -1.
     */
    @Override
    public int slCreate(int i_nType, int i_nWidth, int i_nHeight, int i_nCSD0Len, int i_nCSD1Len) {
        int nRet = HW_RET_ERROR;

        if (isHandleValid()) {
            synchronized (m_sync) {
                if (null == m_surface) {
                    nRet = HW_RET_NEED_SURFACE;
                } else {
                    try {
                        nRet = priSLCreate(i_nType, i_nWidth, i_nHeight, i_nCSD0Len, i_nCSD1Len);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        LogDebug.e(TAG, "IllegalStateException err");
                    }
                }
            }
        }

        return nRet;
    }

    /**
     * Returns 0 without decoding while no codec has been created, and 1 while no surface is set.
     */
    @Override
    public int slDecode(){
        int nRet = HW_RET_ERROR;

        if (isHandleValid()) {
            synchronized (m_sync) {

                if (null == m_surface) {
                    nRet = HW_RET_NEED_SURFACE;
                    return nRet;
                }

                try {
                    if (m_codec != null) {
                        nRet = priDecode();
                        if (nRet < HW_RET_OK) {
                            return nRet;
                        }
                    } else {
                        nRet = HW_RET_OK;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogDebug.e(TAG, "IllegalStateException err");
                }
            }
        }

        return nRet;
    }

    /**
     * Unlike slCreate and slDecode, this does not check the native handle.
     */
    @Override
    public int slFlush() {
        int nRet = HW_RET_ERROR;

        synchronized (m_sync) {
            try {
                if (m_codec != null) {
                    nRet = priFlush();
                    if (nRet < HW_RET_OK) {
                        return nRet;
                    }
                } else {
                    nRet = HW_RET_OK;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogDebug.e(TAG, "IllegalStateException err");
            }
        }

        return nRet;
    }

    @Override
    public int slRelease() {
        int nRet = HW_RET_ERROR;

        synchronized (m_sync) {
            try {
                if (m_codec != null) {
                    nRet = priRelease();
                    if (nRet < HW_RET_OK) {
                        return nRet;
                    }
                } else {
                    nRet = HW_RET_OK;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogDebug.e(TAG, "IllegalStateException err");
            }
        }

        return nRet;
    }

    /**
     * Returns 0 without touching the codec when either the surface or the codec is missing.
     */
    @Override
    public int slRender(boolean valid) {
        int nRet = HW_RET_ERROR;

        synchronized (m_sync) {
            try {
                if (m_surface != null && m_codec != null) {
                    nRet = priRender(valid);
                    if (nRet < HW_RET_OK) {
                        return nRet;
                    }
                } else {
                    nRet = HW_RET_OK;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogDebug.e(TAG, "IllegalStateException err");
            }
        }


        return nRet;
    }


    private native int nativeGetMdat(long handle, ByteBuffer target);

    private native int nativeGetCSD(long handle, ByteBuffer _csd0, ByteBuffer _csd1);

    private native int nativeSetOutput(long handle, long _pts);


}
