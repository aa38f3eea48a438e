/*
 * Wraps an Android MediaCodec AAC-LC encoder around a callback that supplies the audio parameters
 * and receives the encoded output. Calls go in order: init, then start, then release. init creates
 * the codec and configures it from the callback's bitrate, channel count, sample rate and buffer
 * size. start starts the codec and hands it, with the callback, to an audioEncThread, waiting
 * until that thread reports it has started. release stops the thread first and only then stops and
 * frees the codec.
 */
package com.norratro;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ralrito.utils.LogDebug;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * audio enc
 */

@SuppressLint("NewApi")
public class audioenc {
    private static final String TAG = "audioenc";

    private MediaCodec mMediaCodec = null;

     /// 读取缓存
    private audio_recrod_cb m_record_cb = null;

    private audioEncThread m_thread = null;
    /**
     * The norratro class implements this callback; it is the only link between the codec and the
     * capture side.
     */
    public interface audio_recrod_cb {
        public int getChannel();
        public int getSampleRate();
        public int getBitRate();
        public int getBufferSize();
        public int getAudioData(ByteBuffer buf, int length);
        public boolean is_silence();
        public int setErr(int errCode);
        public int cap_aac(ByteBuffer data , int offset, int length, long pts, int flags);
        public long getAudTime();
    }

    /**
     * set audio record callback and create mediacodec object to use mediacodec to complete aenc
     * @param:audio_recrod_cb
     * @return: 0, success, -1, fail
     */
    public int init( audio_recrod_cb record_func) {
        int nRet = -1;
        // The callback is stored before the null check, so a null argument leaves m_record_cb null
        // and returns -1.
        m_record_cb = record_func;

        if( record_func == null )
        {
            return nRet;
        }

        try {

            // 获取编码器
            mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            
            if (mMediaCodec == null) {
                return nRet;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return nRet;
        }

        
        // The string keys are the raw values of MediaFormat's KEY_MIME, KEY_BIT_RATE,
        // KEY_CHANNEL_COUNT, KEY_SAMPLE_RATE, KEY_AAC_PROFILE and KEY_MAX_INPUT_SIZE constants.
        final MediaFormat audioFormat = new MediaFormat();
        
        audioFormat.setString("mime", "audio/mp4a-latm");
        audioFormat.setInteger("bitrate", m_record_cb.getBitRate());
        audioFormat.setInteger("channel-count", m_record_cb.getChannel());
        audioFormat.setInteger("sample-rate", m_record_cb.getSampleRate());
        audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The callback's buffer size, which is twice AudioRecord's minimum in norratro.
        audioFormat.setInteger("max-input-size", m_record_cb.getBufferSize());
        try {
            // There is no surface and no crypto for audio, and the flag makes this an encoder.
            // nRet becomes 0 only here, so every earlier exit returns -1.
            mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            nRet = 0;
        }
        catch(IllegalArgumentException e)
        {
        	LogDebug.i(TAG, "codec configure fail");
            e.printStackTrace();
            
        }
        return nRet;
    }

    /**
     * notice encode thread exit, notice codecpro stop and release object
     * @param:void
     * @return: 0
     */

    public int release() {
    	 // The thread is interrupted, told to quit, then joined, so the codec below is stopped
    	 // only after the thread that was given it has exited.
    	 if( m_thread != null ) {
             m_thread.interrupt();
             m_thread.setQuit();
         try {
             m_thread.join();
         }catch(InterruptedException e)
         {
             e.printStackTrace();
         }
             m_thread = null;
         }
    	if (mMediaCodec != null) {
    		try {
				// stop and release are guarded separately, so release is still attempted when stop
				// throws IllegalStateException, for example on a codec that was never started.
				mMediaCodec.stop();
				LogDebug.i(TAG, "stop end");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
            
    		try {
				mMediaCodec.release();
				 // The field is cleared only when release succeeds.
				 mMediaCodec = null;
		         LogDebug.i(TAG, "release end");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

        }
        return 0;
    }


    /**
     * codec create mediacodec encode thread and start(or resume)
     * @param:void
     * @return: 0, success, -1, fail
     */
    public int start() {

        try {

            // This requires a successful init, because it uses mMediaCodec directly.
            mMediaCodec.start();
            
        }catch (IllegalStateException e) {

            e.printStackTrace();
            return -1;
        }
       

        m_thread = new audioEncThread( mMediaCodec, m_record_cb );
        m_thread.start();
        
        // Polls every 1 ms until the thread reports it has started. An interrupt ends the wait
        // early, but start still returns 0.
        while( !m_thread.isStart() ) {

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return 0;
    }
}
