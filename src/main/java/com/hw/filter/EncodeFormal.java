/*
 * Runs an Android MediaCodec hardware video encoder that takes frames from an input Surface and
 * delivers H.264 or HEVC elementary-stream frames either to a listener or to a native sink. The
 * caller first sets the encoder parameters through tras_enc_param, then calls init to configure
 * and start the codec, and then calls encode repeatedly to drain output. When the output format
 * first arrives, the codec-specific data is captured as extradata. It is delivered once before the
 * first frame and is also put in front of key frames. An optional MP4 muxer path runs only when
 * m_isTestMuxer is set.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EncodeFormal extends BaseEncoder{

    private static final String TAG = "EncodeProc";
    /**
     * Reusable staging area for key frames that carry extradata in front of them; nMaxSize is the
     * capacity of both buf and tmp, and both are reallocated together when a frame does not fit.
     */
    class BUF_INFO
    {
        int nMaxSize;
        ByteBuffer buf;
        byte[] tmp;
    }

    private String mEncoderName = ENCODER_H264_NAME;
    /**
     * Chooses which csd layout write_header expects and which MIME type is requested; any
     * constructor value other than 1 falls back to H.264.
     */
    private int mEncoderType = 0;	//0:h264 1:hevc

    // parameters for the encoder
    public final static String ENCODER_H264_NAME = "video/avc";
    public final static String ENCODER_HEVC_NAME = "video/hevc";

    private MediaCodec.BufferInfo mBufferInfo;
    // encoder / muxer state
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaFormat mEncodedFormat;

    /**
     * Defaults that apply until tras_enc_param overwrites them; init checks the values that are in
     * effect when it is called.
     */
    private int nEncWidth = 360;
    private int nEncHeight = 640;
    private int nEncBitsRate = 1000000;
    private int nEncFrameRate = 30;
    /**
     * Passed as the I-frame interval; zero or -1 makes m_bTotalKey true, which limits extradata
     * prefixing to the first frame only.
     */
    private int nEncKeyVal = 2;
    private video_cap_interf m_listen = null;

    /**
     * m_byteExtra holds the SPS/PPS (or HEVC csd-0) bytes; the ready flag gates get_vid_extra, and
     * the write flag makes sure the extradata is sent on its own only once.
     */
    private ByteBuffer m_byteExtra = null;
    private boolean m_bIsReadyExtra = false;
    private boolean m_bIsWriteExtra = false;

    private boolean m_bTotalKey = false;
    /**
     * Counts frames handed off by pri_write; key_copy_extra uses a value of zero to recognise the
     * very first frame.
     */
    private int m_nFrameStat = 0;
    /**
     * Buffer and byte count actually passed to the listener for the current frame; it is either
     * the codec buffer itself or m_buf_info.buf with extradata in front.
     */
    private ByteBuffer m_buf_data = null;
    private int m_buf_size = 0;

    private BUF_INFO m_buf_info = null;

    /////////////////////////////////////////////////

    private static final String ENCODER_HEVC_FILE_SUFFIX = "hevc.265";
    private static final String ENCODER_H264_FILE_SUFFIX = "avc.264";

    private int mVideoTrackIndex = -1;
    private MediaMuxer mMuxer = null;
    private int mItemIdx;

    /**
     * Every muxer helper returns at once while this is false, and nothing shown here sets it to
     * true.
     */
    private boolean m_isTestMuxer = false;
    private static final boolean m_bIsTest = false;
    /////////////////////////////////////////////////
    //dump file
    private static String m_strFile;
    /**
     * Static, so every instance shares the last path that a constructor assigned.
     */
    private static FileOutputStream m_outputStream;

    // debug dump hooks, no-ops in this build
    private void test_debug_write_mdat(ByteBuffer buf)
    {
    }

    private void test_debug_write_h264_header()
    {
    }

    private void test_debug_write_hevc_header()
    {
    }

    private void test_debug_write_header()
    {
        if (mEncoderType == 0)
        {
            test_debug_write_h264_header();
        }
        else
        {
            test_debug_write_hevc_header();
        }
    }

    /**
     * Native sink used when no listener is set; a negative return from it stops pri_write and
     * propagates out of proc.
     */
    private native int SetTrasInputInfo(int nFlag, ByteBuffer buf, int nSize, long lTimeStamp, long lDts);

    /**
     * nIdx is only stored; nEncType 1 selects HEVC and any other value selects H.264.
     */
    public EncodeFormal(int nIdx, int nEncType)
    {
        mItemIdx = nIdx;
        if (nEncType == 1)
        {
            mEncoderType = 1;
            mEncoderName = ENCODER_HEVC_NAME;
            m_strFile = Environment.getExternalStorageDirectory() + "/" + ENCODER_HEVC_FILE_SUFFIX;
        }
        else
        {
            mEncoderType = 0;
            mEncoderName = ENCODER_H264_NAME;
            m_strFile = Environment.getExternalStorageDirectory() + "/" + ENCODER_H264_FILE_SUFFIX;
        }
    }

    @Override
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    public int init()
    {
        // Rejects non-positive sizes or rates, and a key interval below -1; -1 and 0 pass, because
        // MediaFormat treats them as "first frame only key" and "every frame key".
        if( (nEncWidth<=0)||(nEncHeight<=0)||(nEncBitsRate<=0)||(nEncFrameRate<=0)||(nEncKeyVal<-1))
        {
            LogDebug.i(TAG, "encode init param err");
            return -1;
        }

        if (nEncKeyVal <= 0)
            m_bTotalKey = true;

        try {
            // Frames come in through a Surface, so the colour format must be COLOR_FormatSurface;
            // without it, createInputSurface would not produce a usable input.
            MediaFormat format = MediaFormat .createVideoFormat(mEncoderName, nEncWidth, nEncHeight);
            if (null == format)
                return -1;
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, nEncBitsRate);    //平均码流
            format.setInteger(MediaFormat.KEY_FRAME_RATE, nEncFrameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, nEncKeyVal);
            LogDebug.d(TAG, "mediacodecInstance encode hashcode " + this.hashCode() + " format: " + format);

            mBufferInfo = new MediaCodec.BufferInfo();

            mEncoder = MediaCodec.createEncoderByType(mEncoderName);
            if (null == mEncoder)
                return -1;
            // MediaCodec requires configure, then createInputSurface, then start, in that order;
            // the surface can only be created in the configured-but-not-started state.
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            if(null == mInputSurface)
                return -1;

            mEncoder.start();

            LogDebug.i(TAG, "mediacodecInstance encode start success ");
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "mediacodecInstance IllegalStateException ");
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            LogDebug.e(TAG, "mediacodecInstance Exception ");
            e.printStackTrace();
            return -1;
        }

        return	0;
    }

    /**
     * Wraps proc so that codec state errors become a -1 return instead of an exception on the
     * encoding thread.
     */
    @Override
    public int encode()
    {
        int ret = -1;
        try{
            ret = proc();
        }
        catch ( IllegalStateException e ) {
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    /**
     * Drains every output buffer that is ready. It returns 3 when the codec has nothing more right
     * now, 1 at end of stream, a negative value from pri_write on delivery failure, and -1 on
     * header failure, a null buffer or an unknown status.
     */
    private int proc()
    {
        long  startMs = System.currentTimeMillis();
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();

        for (;;)
        {
            // A timeout of zero makes the dequeue non-blocking, so a caller loop must back off
            // itself when 3 comes back.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                return 3;
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                // After INFO_OUTPUT_BUFFERS_CHANGED the old array is stale, so indexes from later
                // dequeues must be looked up in the refreshed array.
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // The output format carries csd-0/csd-1; write_header must succeed here, otherwise
                // pri_write_extradata later finds no extradata and every frame fails.
                mEncodedFormat = mEncoder.getOutputFormat();
                LogDebug.i(TAG, "test2016 output format changed: " + mEncodedFormat);
                if(write_header() < 0)
                    break;

                test_debug_write_header();
                initMuxer();
            }
            else if (encoderStatus >= 0)
            {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null)
                {
                    break;
                }

                // Codec-config buffers repeat what write_header already took from the format, so
                // setting size to 0 skips delivery but still releases the buffer below.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    LogDebug.e(TAG, "test2016 ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }
                int ret = -1;
                if (mBufferInfo.size != 0)
                {
                    // Position and limit are set so that the consumers read exactly the bytes the
                    // codec reported for this buffer.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    // Both flag values share bit 0x08; key frames add bit 0x10, which is the bit
                    // key_copy_extra tests before putting extradata in front of the frame.
                    if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0){
                        // Microseconds are turned into milliseconds by integer division, for
                        // example 33366 us becomes 33 ms; pts and dts get the same value.
                        ret = pri_write(encodedData, mBufferInfo.presentationTimeUs/1000,
                                mBufferInfo.presentationTimeUs/1000, 0x18);
                    }else{
                        ret = pri_write(encodedData, mBufferInfo.presentationTimeUs/1000,
                                mBufferInfo.presentationTimeUs/1000, 0x08);
                    }
                    // The output buffer must be given back before returning early, or the codec
                    // runs out of output slots.
                    if (ret < 0)
                    {
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        return ret;
                    }

                    test_debug_write_mdat(encodedData);
                    writeMuxer(encodedData);
                }

                mEncoder.releaseOutputBuffer(encoderStatus, false);

                // End of stream is checked after the release, so the last buffer is returned to
                // the codec before the listener's onEof is called.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    LogDebug.w(TAG, "test2016 encode end of stream");
                    if(m_listen != null)
                        m_listen.onEof();
                    return 1;
                }
            }
            else
            {
                // Any other negative status leaves the loop and ends in -1.
                break;
            }
        }

        return -1;
    }

    /**
     * Adds a track from the current output format and starts the muxer; if the file cannot be
     * opened, the muxer stays null and nothing is started.
     */
    private void initMuxer()
    {
        if(!m_isTestMuxer) return;

        if (mMuxer == null) {
            try {
                mMuxer = new MediaMuxer("/mnt/sdcard/test.mp4", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if (mMuxer != null) {
            MediaFormat newFormat = mEncoder.getOutputFormat();
            LogDebug.i(TAG, "output format changed new format: " + newFormat.toString());
            mVideoTrackIndex = mMuxer.addTrack(newFormat);
            mMuxer.start();
        }
    }

    /**
     * Resets position and limit again, because pri_write and key_copy_extra may have moved them.
     */
    private void writeMuxer(ByteBuffer encodedData)
    {
        if(!m_isTestMuxer) return;

        // adjust the ByteBuffer values to match BufferInfo
        if (encodedData != null) {
            encodedData.position(mBufferInfo.offset);
            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

            mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
            LogDebug.i(TAG, "sent " + mBufferInfo.size + " bytes to muxer...pts " + mBufferInfo.presentationTimeUs);
        }
    }

    private void releaseMuxer()
    {
        if(!m_isTestMuxer) return;

        if (mMuxer != null) {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * Stops and releases the codec, then its input surface, drops the extradata and muxer, and
     * always returns 0; each step catches state errors so the steps after it still run.
     */
    @Override
    public int release()
    {
        LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");

        if (mEncoder != null)
        {
            try{
                mEncoder.stop();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }
            LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");

            try{
                mEncoder.release();
                mEncoder = null;
                LogDebug.i(TAG,"20150716 release end");
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }

            if(mInputSurface != null)
            {
                LogDebug.i(TAG, "20170417 mInputSurface hash " + mInputSurface.hashCode());
                mInputSurface.release();
                mInputSurface =null;
            }

            if(m_byteExtra!=null)
            {
                m_byteExtra = null;
            }
        }

        releaseMuxer();

        // With mBufferInfo null, any encode call made after release fails inside proc rather than
        // reading stale buffer data.
        mBufferInfo = null;

        LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
        return 0;
    }

    /**
     * Only stores the values; they take effect at the next init, and nFrameTotal becomes the
     * I-frame interval.
     */
    @Override
    public int tras_enc_param(int nWidth, int nHeight, int nBitRate, int nFrameRate,int nFrameTotal)
    {
        this.nEncWidth = nWidth;
        this.nEncHeight = nHeight;
        this.nEncBitsRate = nBitRate;
        this.nEncFrameRate = nFrameRate;
        this.nEncKeyVal = nFrameTotal;
        return 0;
    }

    /**
     * After this call the codec flushes its remaining frames, and proc eventually returns 1 when
     * the END_OF_STREAM buffer arrives.
     */
    @Override
    public int set_eof()
    {
        int nRet = -1;
        try {
            if(mEncoder != null)
                mEncoder.signalEndOfInputStream();
            nRet = 0;
        }catch (IllegalStateException e) {
            e.printStackTrace();
            nRet = -1;
        }

        return nRet;
    }

    @Override
    public int get_width()
    {
        return nEncWidth;
    }

    @Override
    public int get_height()
    {
        return nEncHeight;
    }

    @Override
    public void set_listen(video_cap_interf listen)
    {
        m_listen = listen;
    }

    /**
     * Changes the target bitrate on the running codec through setParameters without restarting it;
     * it needs init to have created the encoder.
     */
    @Override
    public int adjust_bitrate(int nBitRate)
    {
        if(mEncoder==null) {
            LogDebug.e(TAG, "adjust bitrate fail encoder null");
            return -1;
        }

        LogDebug.i(TAG, "adjust bitrate" + " encoder targetBitrate " + nBitRate);

        Bundle param = new Bundle();
        param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, nBitRate);
        mEncoder.setParameters(param);

        return 0;
    }


    /**
     * Sends the standalone extradata first (only once), then builds the frame payload with
     * key_copy_extra and hands it to the listener or to the native sink.
     */
    private int pri_write(ByteBuffer buf, long lPts, long lDts, int nFlag)
    {
        int nRet = pri_write_extradata();
        if(nRet < 0)
            return nRet;

        LogDebug.i(TAG, "test2016 write mdat pts " + lPts + " size " + mBufferInfo.size);
        // The copy runs even when no listener is set, but the native sink is given the raw codec
        // buffer rather than m_buf_data.
        key_copy_extra(buf, mBufferInfo.size, nFlag);
        if(m_listen != null)
        {
            m_listen.onCapEs(m_buf_data, m_buf_size, lPts, lDts, nFlag);
        }
        else
        {
            if((nRet = SetTrasInputInfo(nFlag, buf, mBufferInfo.size,  lPts, lDts)) < 0)
                return nRet;
        }

        // Incremented only after a successful hand-off, so a failed first frame is treated as
        // first again next time.
        m_nFrameStat++;
        return nRet;
    }

    /**
     * Writes the full backing array and rewinds, so the buffer's position returns to 0 and its
     * capacity equals the total extradata length.
     */
    private int combine_extradata(ByteBuffer sps_pps, ByteBuffer buf)
    {
        buf.put(sps_pps.array());
        buf.rewind();

        return 0;
    }

    private int combine_extradata(ByteBuffer sps, ByteBuffer pps, ByteBuffer buf)
    {
        buf.put(sps.array());
        buf.put(pps.array());
        buf.rewind();

        return 0;
    }

    /**
     * H.264 stores the SPS in csd-0 and the PPS in csd-1; both are joined into one direct buffer
     * sized to the sum of their capacities.
     */
    private int write_h264_header()
    {
        ByteBuffer sps = mEncodedFormat.getByteBuffer("csd-0");
        if(sps == null) return -1;
        ByteBuffer pps = mEncodedFormat.getByteBuffer("csd-1");
        if(pps == null) return -1;

        if(m_byteExtra != null)
            m_byteExtra = null;

        m_byteExtra = ByteBuffer.allocateDirect(sps.capacity() + pps.capacity());
        if(m_byteExtra == null)
            return -1;

        int nRet = 0;
        nRet = combine_extradata(sps, pps, m_byteExtra);
        if(nRet < 0)
            return -1;
        LogDebug.i(TAG, "write extra");
        m_bIsReadyExtra = true;
        return 0;
    }

    /**
     * HEVC keeps all parameter sets in the single csd-0 buffer, so it is copied unchanged.
     */
    private int write_hevc_header()
    {
        ByteBuffer sps_pps = mEncodedFormat.getByteBuffer("csd-0");
        if(sps_pps == null)
            return -1;

        if(m_byteExtra != null)
            m_byteExtra = null;

        m_byteExtra = ByteBuffer.allocateDirect(sps_pps.capacity());
        if(m_byteExtra == null)
            return -1;

        if(combine_extradata(sps_pps, m_byteExtra) < 0)
            return -1;

        LogDebug.i(TAG, "write extra");
        m_bIsReadyExtra = true;

        return 0;
    }

    private int write_header()
    {
        if(mEncoderType == 0)
            return write_h264_header();
        else
            return write_hevc_header();
    }

    /**
     * Builds the bytes to deliver for one frame. Key frames that need it get extradata in front,
     * for example 30 extradata bytes plus a 2000-byte frame give m_buf_size 2030; other frames
     * pass straight through.
     */
    private int key_copy_extra(ByteBuffer buf, int nSize, int nFlag)
    {
        if (m_buf_info == null)
        {
            m_buf_info = new BUF_INFO();
            // The staging area is allocated lazily at 1024 bytes and only ever grows.
            m_buf_info.nMaxSize = 1024;
            m_buf_info.buf = ByteBuffer.allocateDirect(m_buf_info.nMaxSize);
            m_buf_info.tmp = new byte[m_buf_info.nMaxSize];

            LogDebug.i(TAG, "malloc buf info " + m_buf_info.nMaxSize);
        }

        // Key frames get extradata in front unless every frame is a key frame, in which case only
        // the first delivered frame gets it.
        if(((nFlag & 0x0010) != 0)&&(!m_bTotalKey || m_nFrameStat <= 0))
        {
            int nCount = m_byteExtra.capacity();
            // Grows the staging area to exactly the needed size, for example from 1024 to 2030 in
            // the example above; smaller later frames reuse it.
            if (nSize + nCount > m_buf_info.nMaxSize)
            {
                m_buf_info.buf = null;
                m_buf_info.tmp = null;

                LogDebug.i(TAG, "realloc buf info old size " + m_buf_info.nMaxSize + " new size " + (nSize+nCount));
                m_buf_info.nMaxSize = nSize + nCount;
                m_buf_info.buf = ByteBuffer.allocateDirect(m_buf_info.nMaxSize);
                m_buf_info.tmp = new byte[m_buf_info.nMaxSize];
            }


            // The data goes through the heap array into the direct buffer, and all three buffers
            // are rewound so the next call and the consumer read from position 0.
            m_byteExtra.get(m_buf_info.tmp, 0, nCount);
            buf.get(m_buf_info.tmp, nCount, nSize);
            m_buf_info.buf.put(m_buf_info.tmp, 0, nCount+nSize);
            m_byteExtra.rewind();
            buf.rewind();
            m_buf_info.buf.rewind();
            m_buf_data = m_buf_info.buf;
            m_buf_size = nCount+nSize;
        }
        else
        {
            m_buf_data = buf;
            m_buf_size = nSize;
            LogDebug.i(TAG, "not key frame, not copy or m_bTotalKey " + m_bTotalKey + " bFrameStat " + m_nFrameStat);
        }

        return 0;
    }

    /**
     * Returns -1 while no header has been captured; otherwise it sends the extradata once with
     * flag 0x01 and zero timestamps, before any frame.
     */
    private int pri_write_extradata()
    {
        int nRet = 0;
        if(m_byteExtra == null)
            return -1;

        if(!m_bIsWriteExtra)
        {
            LogDebug.i(TAG, "test2016 write extradata size " + m_byteExtra.capacity());
            if(m_listen != null)
                m_listen.onCapEs(m_byteExtra, m_byteExtra.capacity(), 0, 0, 0x01);
            else
            {
                if((nRet = SetTrasInputInfo(0x01, m_byteExtra, m_byteExtra.capacity(), 0, 0)) < 0)
                    return nRet;
            }
            m_bIsWriteExtra = true;
        }
        return nRet;
    }

    /**
     * Returns null until the output format has supplied the parameter sets, and after release has
     * cleared the encoder.
     */
    @Override
    public ByteBuffer get_vid_extra()
    {
        if(null == mEncoder)
            return null;

        if(!m_bIsReadyExtra)
            return null;

        return m_byteExtra;
    }

    @Override
    public void start_record()
    {
        LogDebug.i(TAG, "test2016 start_record=====");
    }
}
