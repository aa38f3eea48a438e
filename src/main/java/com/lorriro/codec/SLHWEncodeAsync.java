/*
 * Wraps an Android MediaCodec H.264 or HEVC encoder that runs in asynchronous mode, takes its
 * input from a Surface and hands encoded output to a video_cap_interf listener. init configures
 * and starts the codec. From then on the codec's callbacks do the work: onOutputFormatChanged
 * stores the codec-specific data in m_byteExtra, and onOutputBufferAvailable passes each encoded
 * frame to pri_write. pri_write sends the stored extradata to the listener once, then sends the
 * frame. key_copy_extra decides whether the extradata is prepended to the frame and leaves the
 * result in m_buf_data and m_buf_size. set_eof, adjust_bitrate and release act on the same running
 * codec.
 */
package com.lorriro.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SLHWEncodeAsync {
    private static final String TAG = SLHWEncodeAsync.class.getSimpleName();

    private Surface mInputSurface;

    private Surface m_surface = null;
    private MediaCodec m_codec = null;
    public static final String ENCODER_H264_NAME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String ENCODER_HEVC_NAME = MediaFormat.MIMETYPE_VIDEO_HEVC;

    /**
     * 0 selects H.264; any other value selects HEVC, both for the codec type and for how the
     * header is parsed on a format change.
     */
    private int mEncoderType = 0;
    /**
     * Holds the codec-specific data and is allocated exactly to its size, so its capacity is used
     * as its length everywhere.
     */
    private ByteBuffer m_byteExtra = null;
    private boolean m_bIsReadyExtra = false;
    /**
     * Counts the frames handed to the listener; key_copy_extra reads it to tell the first frame
     * from later ones.
     */
    private int m_nFrameStat=0;
    /**
     * Ensures the standalone extradata packet goes to the listener only once per instance.
     */
    private boolean m_bIsWriteExtra = false;
    private video_cap_interf m_listen = null;

    /**
     * A direct buffer reused for key frames that get the extradata prepended, plus a heap array
     * used to stage the copy; it grows when needed and never shrinks.
     */
    class BUF_INFO
    {
        ByteBuffer buf;
        byte[] tmp;
        int nMaxSize;
    };
    /**
     * Set when init gets a key interval of 0 or -1; with it set, only the very first key frame
     * gets the extradata prepended.
     */
    private boolean m_bTotalKey = false;
    private int m_statIdx = 0;
    private ByteBuffer m_buf_data = null;
    private int m_buf_size = 0;
    private BUF_INFO m_buf_info = null;

    /**
     * Writes SPS then PPS back to back; m_byteExtra was sized to the sum of their capacities, so
     * it ends up exactly full, and the rewind leaves it ready to read from position 0.
     */
    private int combine_extradata(ByteBuffer sps, ByteBuffer pps) {
        m_byteExtra.put(sps.array());
        m_byteExtra.put(pps.array());
        ((Buffer) m_byteExtra).rewind();
        return 0;
    }

    private int combine_extradata(ByteBuffer vps_sps_pps) {
        m_byteExtra.put(vps_sps_pps.array());
        ((Buffer) m_byteExtra).rewind();
        return 0;
    }

    /**
     * Chooses what the listener receives for a frame. Example: 30 bytes of extradata and a
     * 5000-byte key frame give nSize 5030, which exceeds 1024, so the buffers are reallocated to
     * 5030. The staging array gets the extradata at 0..29 and the frame at 30..5029, and this is
     * copied into the direct buffer. Always returns 0.
     */
    private int key_copy_extra(ByteBuffer buf, int len, int isKey) {

        if (m_buf_info == null)
        {
            m_buf_info = new BUF_INFO();
            m_buf_info.nMaxSize = 1024;
            m_buf_info.buf = ByteBuffer.allocateDirect(m_buf_info.nMaxSize);
            m_buf_info.tmp = new byte[m_buf_info.nMaxSize];
            LogDebug.i(TAG, "malloc buf info " + m_buf_info.nMaxSize);
        }
        // The 0x10 bit is set only by the 24 passed for key frames. With m_bTotalKey set, the
        // extradata is prepended only while m_nFrameStat is still 0.
        if( ( ((isKey & 0x10) != 0 ) && !( m_bTotalKey && (m_nFrameStat>0) ) ) )
        {
            int nSize = m_byteExtra.capacity() + len;
            int nExtraLen = m_byteExtra.capacity();
            if (nSize > m_buf_info.nMaxSize)
            {
                m_buf_info.buf = null;
                m_buf_info.tmp = null;
                LogDebug.i(TAG, "realloc buf info old size " + m_buf_info.nMaxSize + " new size " + nSize);
                m_buf_info.nMaxSize = nSize;
                m_buf_info.buf = ByteBuffer.allocateDirect(m_buf_info.nMaxSize);
                m_buf_info.tmp = new byte[m_buf_info.nMaxSize];
            }
            // Reads from position 0 because m_byteExtra is always rewound after use; the rewinds
            // below restore that for the next key frame and leave the combined buffer readable
            // from the start.
            m_byteExtra.get(m_buf_info.tmp, 0, nExtraLen);
            buf.get(m_buf_info.tmp, nExtraLen, len);
            m_buf_info.buf.put(m_buf_info.tmp, 0, nSize);
            ((Buffer) m_byteExtra).rewind();
            ((Buffer) buf).rewind();
            ((Buffer) m_buf_info.buf).rewind();
            m_buf_data = m_buf_info.buf;
            m_buf_size = nSize;
        }
        else
        {
            // The codec's own output buffer is passed on, with the position and limit set in the
            // callback; it stays valid only until the callback releases it.
            m_buf_data = buf;
            m_buf_size = len;
            LogDebug.i(TAG, "not key frame, not copy " + "bFrameStat " + m_nFrameStat);
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private int pri_write(ByteBuffer buf, MediaCodec.BufferInfo info, long lPtsDts, long ts, int isKey) {
        int nRet = pri_write_extradata();
        if (nRet < 0)
            return nRet;
        LogDebug.i(TAG, "test2016 write mdat pts " + lPtsDts + " size " + info.size);
        key_copy_extra(buf, info.size, isKey);

        if (m_listen != null) {
            m_listen.onCapEs(m_buf_data, m_buf_size, lPtsDts, lPtsDts, isKey);
        }
        m_nFrameStat++;
        return nRet;
    }

    /**
     * On its first successful call, sends the extradata as its own packet, with flag 1 and both
     * timestamps 0, ahead of any frame.
     */
    private int pri_write_extradata() {
        if (m_byteExtra == null)
            return -1;
        if (!m_bIsWriteExtra) {
            LogDebug.i(TAG, "test2016 write extradata size " + m_byteExtra.capacity());
            if (m_listen != null) {
                m_listen.onCapEs(m_byteExtra, m_byteExtra.capacity(), 0, 0, 1);
            }

            m_bIsWriteExtra = true;
        }
        return 0;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private int write_h264_header(MediaFormat format) {

        ByteBuffer sps = format.getByteBuffer("csd-0");
        if (sps != null) {
            ByteBuffer pps = format.getByteBuffer("csd-1");
            if (pps != null) {
                if (m_byteExtra != null) {
                    m_byteExtra = null;
                }
                m_byteExtra = ByteBuffer.allocateDirect(sps.capacity() + pps.capacity());
                if (m_byteExtra != null) {
                    int nRet = combine_extradata(sps, pps);
                    if (nRet < 0) {
                        return -1;
                    }
                    LogDebug.i(TAG, "write extra");
                    m_bIsReadyExtra = true;
                    return nRet;
                }
            }
        }
        return -1;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private int write_hevc_header(MediaFormat format) {

        ByteBuffer vps_sps_pps = format.getByteBuffer("csd-0");
        if (vps_sps_pps != null) {
            if (m_byteExtra != null) {
                m_byteExtra = null;
            }
            m_byteExtra = ByteBuffer.allocateDirect(vps_sps_pps.capacity());
            if (m_byteExtra != null) {
                int nRet = combine_extradata(vps_sps_pps);
                if (nRet < 0) {
                    return -1;
                }
                LogDebug.i(TAG, "write extra");
                m_bIsReadyExtra = true;
                return nRet;
            }
        }
        return -1;
    }

    /**
     * Returns 0 once the codec is started, and -1 on bad parameters, on a failed creation or on
     * any exception. A key interval of 0 or -1 sets m_bTotalKey. Call getInputSurface after this
     * to obtain the surface to draw into.
     */
    public int init(int nType, int i_nWidth, int i_nHeight, int i_nBitRate, int i_nFrameRate, int i_nKeyInterval) {
        try {
            if (i_nWidth <= 0 || i_nHeight <= 0 || i_nBitRate <= 0 || i_nFrameRate <= 0 || i_nKeyInterval < -1) {
                LogDebug.i(TAG, "encode init param err");
                return -1;
            } else {
                if (i_nKeyInterval <= 0) {
                    m_bTotalKey = true;
                }
                MediaFormat format;
                mEncoderType = nType;
                if (mEncoderType == 0) {
                    format = MediaFormat.createVideoFormat(ENCODER_H264_NAME, i_nWidth, i_nHeight);
                } else {
                    format = MediaFormat.createVideoFormat(ENCODER_HEVC_NAME, i_nWidth, i_nHeight);
                }
                if (format == null) {
                    return -1;
                }
                // Surface color format, because input arrives through createInputSurface rather
                // than through input buffers.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_BIT_RATE, i_nBitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, i_nFrameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, i_nKeyInterval);

                String mineType;
                if (mEncoderType == 0) {
                    mineType = ENCODER_H264_NAME;
                } else {
                    mineType = ENCODER_HEVC_NAME;
                }

                m_codec = MediaCodec.createEncoderByType(mineType);

                if (m_codec == null) {
                    return -1;
                }

                //================= 异步回调
                m_codec.setCallback(new MediaCodec.Callback() {
                    @Override
                    public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int index) {
                        LogDebug.i(TAG, "asyncTest onInputBufferAvailable index " + index);
                    }

                    @Override
                    public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int index, @NonNull MediaCodec.BufferInfo info) {
                        LogDebug.i(TAG, "onOutputBufferAvailable index " + index);
                        ByteBuffer outputBuffer = m_codec.getOutputBuffer(index);

                        boolean started = true;
                        // Codec-config buffers are skipped because the same data arrives as csd
                        // buffers in onOutputFormatChanged.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            LogDebug.e(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                            started = false;
                        }

                        if (info.size != 0 && started)
                        {
                            // adjust the ByteBuffer values to match BufferInfo
                            ((Buffer) outputBuffer).position(info.offset);
                            ((Buffer) outputBuffer).limit(info.offset + info.size);

                            int nFrameType = 0;
                            // Key frames get 24, which has the 0x10 bit that key_copy_extra tests;
                            // other frames get 8, which lacks it.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                nFrameType |= 24;
                            } else {
                                nFrameType |= 8;
                            }

                            // Converts microseconds to milliseconds by integer division; for
                            // example, 66733 us becomes 66.
                            long pts = info.presentationTimeUs /1000;
                            LogDebug.i(TAG, "20230215t test2016 encodec " + " idx " + m_statIdx +" pts " + pts + " size " + info.size +" flags " +nFrameType );
                            m_statIdx++;

                            pri_write(outputBuffer, info, pts, pts, nFrameType);
                        }

                        // Released only after pri_write, because for non-key frames the listener
                        // is given this buffer itself.
                        m_codec.releaseOutputBuffer(index, false);

                        // Checked even for empty or config buffers, since the end-of-stream flag
                        // may arrive on a buffer with size 0.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            LogDebug.w(TAG, "encode end of stream");
                            if (m_listen != null) {
                                m_listen.onEof();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
                        LogDebug.i(TAG, "asyncTest onError ");
                        if (m_listen != null) {
                            m_listen.onErr(-1);
                        }
                    }

                    @Override
                    public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat mediaFormat) {
                        LogDebug.i(TAG, "asyncTest onOutputFormatChanged " + mediaFormat);
                        // Refreshes the stored extradata whenever the codec reports its output
                        // format.
                        if (mEncoderType == 0) {
                            write_h264_header(mediaFormat);
                        } else {
                            write_hevc_header(mediaFormat);
                        }

                    }
                });


                // No output surface and no crypto; the flag makes this an encoder.
                m_codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // Must come between configure and start, as MediaCodec requires for encoder input
                // surfaces.
                mInputSurface = m_codec.createInputSurface();
                if (mInputSurface == null) {
                    return -1;
                }
                m_codec.start();
                LogDebug.d(TAG, "mediacodecInstance encode hashcode " + this.hashCode() + " format: " + format);
            }
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "mediacodecInstance IllegalStateException ");
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            LogDebug.e(TAG,"mediacodecInstance Exception ");
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int set_eof() {
        try {
            if (m_codec != null) {
                m_codec.signalEndOfInputStream();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int release() {
        LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");
        if (m_codec != null) {
            try {
                m_codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");
            try {
                m_codec.release();
                m_codec = null;
                LogDebug.i(TAG, "20150716 release end");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (mInputSurface != null) {
                LogDebug.i(TAG, "20170417 mInputSurface hash " + mInputSurface.hashCode());
                mInputSurface.release();
                mInputSurface = null;
            }

            if (m_byteExtra != null) {
                m_byteExtra = null;
            }
        }
        LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
        return 0;
    }

    public void set_listen(video_cap_interf interf) {
        m_listen = interf;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public int adjust_bitrate(int targetBitrate) {
        if (m_codec == null) {
            LogDebug.e(TAG, "adjust bitrate fail encoder null");
            return -1;
        }

        LogDebug.i(TAG, "adjust bitrate encoder targetBitrate " + targetBitrate);

        Bundle param = new Bundle();
        param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, targetBitrate);
        m_codec.setParameters(param);

        return 0;
    }

    /**
     * Null until init has created the surface, and again after release.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

}
