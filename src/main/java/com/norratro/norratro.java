/*
 * Captures mono 16-bit PCM at 44100 Hz from the microphone with AudioRecord and feeds it to
 * audioenc through m_audio_cb. The same callback forwards encoded AAC to a CaptureInterf listener
 * and, optionally, raw PCM to an audio_pcm_cb. Calls go init, then open, then release or reset.
 * For each frame, getAudioData picks one of three sources: zeros during a silence window set by
 * set_silence, zeros paced by the wall clock after a read failure, or real microphone data. Each
 * frame's timestamp goes into m_timectrl and is read back through getAudTime. set_silence and
 * getAudioData share the silence fields under this instance's lock.
 */
package com.norratro;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.interf.CaptureInterf;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

/**
 * audio record
 */

public class norratro {
    private static final String TAG = "norratro";
    /**
     * Milliseconds. It is the step of the silence clock and is subtracted from capture times; a
     * 1024-sample frame at 44100 Hz lasts about 23.2 ms.
     */
    private final static int s_nFrameOff = 23;
    private final static int s_nSampleRate = 44100;
    private final static int s_nBitRate = 54780;
    private final static int s_nChannelStyle = AudioFormat.CHANNEL_IN_MONO;
    private final static int s_time_cnt = 100;/// 音频时间精度
    /**
     * This is static but reset to 1 by every constructor; it sets both the reported channel count
     * and the frame size in getAudioData.
     */
    private static int s_nChannel = 1;

    /// buffer size
    private int m_bufferSize = 0;
    
    /// record object
    private AudioRecord mAudioRecord = null;
    
    /// times
    private long m_startTime = 0;

    /// enc object
    private audioenc m_audioEnc = null;
    
    /// authority ret flag
    private boolean m_bAuthorityFlag = false;

    /// aac callback
    private CaptureInterf m_capListen = null;

    /// capture callback
    public interface audio_pcm_cb
    {
        public int onCapPCM(ByteBuffer data, int offset, int length, long pts, int flags);
    }

    private audio_pcm_cb m_pcm_listen = null;

    /// is silence
    private volatile boolean m_bIsSilence = false;
    private long m_nSilenceTime = 0;

    /// silency
    private long m_nSilenceStartTime = 0;//(毫秒)
    private long m_nSilenceEndTime = 0;//(毫秒)

    private audTimeCtrl m_timectrl = null;

    /// audio record callback
    private audioenc.audio_recrod_cb  m_audio_cb = new audioenc.audio_recrod_cb(){
        private boolean m_bStatFirst = false;
        // Once set true, nothing in this class clears it, so every later call takes the
        // zero-filled, clock-paced branch.
        private boolean m_bIsReadErr = false;
        private long   m_err_aac_idx = 0;
        private long   m_err_start_time = 0;
        @Override
        public boolean is_silence() {
            return m_bIsSilence;
        }

        @Override
        public int getChannel() {

            return s_nChannel;
        }

        @Override
        public int getSampleRate() {
            return s_nSampleRate;
        }

        @Override
        public int getBitRate() {
            return s_nBitRate;
        }

        @Override
        public int getBufferSize() {
            return m_bufferSize;
        }

        @Override
        public int setErr(int errcode) {
            // setListen must have been called before any error or AAC is reported, because
            // m_capListen is used without a null check.
            m_capListen.onErr(1, errcode);
            return 0;
        }

        @Override
        public int getAudioData(ByteBuffer buffer, int length) {

            // For one channel this is 1024 * 1 * 2 = 2048 bytes, which is 1024 16-bit samples.
            int deal_len = -1;
            /// 长度是2字节的倍数
            deal_len = 1024 * s_nChannel * 2;
            /// returned length, the requested length unless the read succeeds
            int nRet = deal_len;

            long curTime = 0;
            if (m_bIsSilence == true) {
                boolean bSilenceOver;
                // set_silence locks the same monitor, so the start and end times are read and
                // advanced consistently. m_bIsSilence itself is volatile and is read outside the
                // lock.
                synchronized (norratro.this) {
                    // Once the silence clock passes its end, the method waits one frame and returns 1
                    // without filling the buffer or writing a timestamp.
                    bSilenceOver = m_nSilenceStartTime > m_nSilenceEndTime;
                    if (bSilenceOver == false) {
                        m_nSilenceStartTime += s_nFrameOff;
                        curTime = m_nSilenceStartTime;
                    }
                }
                if( bSilenceOver )
                {
                    try {
                        Thread.sleep(s_nFrameOff);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
                
                // The zeros advance the buffer's position, and clear then resets position to 0 and
                // limit to capacity for the reader. The buffer needs 2048 bytes remaining, or put
                // throws BufferOverflowException.
                for (int i = 0; i < deal_len; i++) {
                    buffer.put((byte)0);

                }
                buffer.clear();
            }
            else if( m_bIsReadErr == true)
            {
               for (int i = 0; i < deal_len; i++) {
                    buffer.put((byte)0);

                }
                
                buffer.clear();
                
                //// aac时间
                long aacTime = m_err_aac_idx * 1000 * 1024 /s_nSampleRate;
                curTime = System.currentTimeMillis();
                long lTime = (aacTime - (curTime - m_err_start_time) );
                m_err_aac_idx++;
                
                LogDebug.i(TAG, "20161109t aacTime "+aacTime+" sysTime elapse "+ (curTime - m_err_start_time) +" sleep " + lTime);
                 
                if( lTime > 0 ){
                try {
                     Thread.sleep(lTime);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }}
                // The timestamp is backed off by one frame offset, the same as in the normal read
                // branch.
                curTime = System.currentTimeMillis() - s_nFrameOff;
            }
            else {
                int readLen = 0;
                // When the AudioRecord did not reach STATE_INITIALIZED, the frame counts as a read
                // failure and read is never called.
                if( m_bAuthorityFlag == true ){
                    readLen = -1;
                }else{
                    readLen = mAudioRecord.read(buffer, deal_len);
                }

                if (readLen < 0) {
                	m_bIsReadErr = true;
	               	m_capListen.onErr(1, -1);
                	m_err_aac_idx = 1;//从1开始，这是真实的从第一个aac对应的时间
                	m_err_start_time = System.currentTimeMillis();
                	LogDebug.e(TAG, " read fail ret " +readLen);
                	for (int i = 0; i < deal_len; i++) {
                        buffer.put((byte)0);
                    }
                    buffer.clear();
                }
                else {
                    // A short read returns the byte count actually read, which can be below 2048.
                    nRet = readLen;
                }
                curTime = System.currentTimeMillis() - s_nFrameOff;
            }

            // Every path that reaches here records its timestamp; only the silence-over early
            // return skips it.
            m_timectrl.write(curTime);

            if (m_pcm_listen != null) {
                // The PCM listener always gets the full 2048 bytes, even after a short read.
                m_pcm_listen.onCapPCM(buffer, 0, deal_len, curTime, 0);
            }

            return nRet;
        }

        @Override
        public int cap_aac(ByteBuffer buffer, int offset, int length, long pts, int flags) {
            m_capListen.onCapAAC(buffer, offset, length, pts, flags);
            return 0;
        }

        @Override
        public long getAudTime() {

            return m_timectrl.read();
        }
    };

    public norratro()
    {
        // This resets the static shared by all instances.
        s_nChannel = 1;
    }

    /**
     * The encoder is released first, so its thread has exited before the AudioRecord it reads
     * through the callback is released. Each field is nulled, so a repeat call does nothing.
     */
    private void pri_stop()
    {
        if (m_audioEnc != null) {
            m_audioEnc.release();
            m_audioEnc = null;
        }
        /// audio record
        if (mAudioRecord != null) {

        	// stop is skipped when the AudioRecord never initialized, because open did not start
        	// recording in that case.
        	if (m_bAuthorityFlag == false) {
				try {
					mAudioRecord.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
        	
            LogDebug.i(TAG, "release");

            mAudioRecord.release();
            mAudioRecord = null;
        }


        

        if (null != m_timectrl) {
            m_timectrl.release();
            m_timectrl = null;
        }
    }
    /**
     * audio record enc
     * @param:void
     * @return: 0, success, -1, fail
     */

    public int init() {
        // getMinBufferSize returns a negative error code on bad parameters. Doubling keeps that
        // negative, so the check below still catches it; a valid minimum of N becomes 2N.
        m_bufferSize = AudioRecord.getMinBufferSize(s_nSampleRate,
                s_nChannelStyle,
                AudioFormat.ENCODING_PCM_16BIT);   //计算最小缓冲区

        m_bufferSize *= 2;
        if (m_bufferSize < 0) {

            return -1;
        }

        /// init audio record
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, //源是麦克风
                    s_nSampleRate,     //采样频率
                    s_nChannelStyle,    //录制通道
                    AudioFormat.ENCODING_PCM_16BIT,   //录制编码格式
                    m_bufferSize);     //录制缓冲区大小
        }catch (IllegalArgumentException e) {

            e.printStackTrace();
            return -1;
        }

        	m_bAuthorityFlag = false;
        	// An uninitialized record still lets init return 0. The flag then makes open skip
        	// startRecording and makes getAudioData treat every read as a failure.
        	if( mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
        		LogDebug.e(TAG, "record no authority");
        		m_bAuthorityFlag = true;
        	}        	

        return 0;
    }

    /**
     * pre: init must be called successfully
     * audio record creat audiotime object ,encoder object ,encoder thread and start recording
     * @param:void
     * @return: 0, success, negative, fail
     */
    public int open() {
    	
    	// Requires a successful init. Objects created before a failing step stay assigned, so
    	// release or reset frees them.
    	m_timectrl = new audTimeCtrl();
    	int nRet = m_timectrl.init(s_time_cnt);
    	if (nRet < 0) {

            return nRet;
        }
    	
    	m_audioEnc = new audioenc();
    	nRet = m_audioEnc.init(m_audio_cb);
    	if( nRet < 0)
        {
            return nRet;
        }
    	
    	
    	m_startTime = System.currentTimeMillis();
    	
    	  /// start record
    	  try {
        // 开始录制音频
    		if (m_bAuthorityFlag == false) {
	        LogDebug.i(TAG,"audiorecord audio startRecoding begin "+ m_startTime);
	     mAudioRecord.startRecording();
	    	long curTime = System.currentTimeMillis();
	    	LogDebug.i(TAG,"audiorecord audio end timediff "+ (curTime - m_startTime)  + " curTime " + curTime);
    		}

    	  }catch (IllegalStateException e) {
    		  e.printStackTrace();
			return -1;
			}

        LogDebug.i(TAG, "the record time diff " +  (System.currentTimeMillis()-m_startTime));
        // The result is the encoder's start result, 0 or -1.
        return m_audioEnc.start();
    }

    /**
     * audio record release object
     * @param:void
     * @return:void
     */
    public void release() {
    	pri_stop();
    }

    /**
     * audio record reset (param set)
     * @param:void
     * @return:void
     */
    public void reset() {
    	pri_stop();
    }

    /**
     * audio record listener setting
     * @param:CaptureInterf listen
     * @return: void
     */
    public void setListen(CaptureInterf listen) {
        m_capListen = listen;
    }

    /**
     * audio record pcm listener setting
     * @param:audio_pcm listen
     * @return: void
     */
    public void set_pcm_listen( audio_pcm_cb listen)
    {
        m_pcm_listen = listen;
    }

    /**
     * audio record config the audio is silence & silence time offset
     * @param:boolean silence, long time
     * @return: void
     */
    public synchronized void set_silence(boolean silence, long time)
    {
        m_bIsSilence = silence;
        if (m_bIsSilence == true) {
            m_nSilenceTime = time;
            // Example: with time 1000 at clock T, start is T-23 and end is T+977. getAudioData
            // adds 23 per frame, so 44 zero frames are stamped T through T+989, and the 45th call
            // finds start past end and returns 1. Passing false leaves start and end unchanged.
            m_nSilenceStartTime = System.currentTimeMillis()-s_nFrameOff;
            m_nSilenceEndTime = m_nSilenceStartTime + m_nSilenceTime;
        }
    }

}
