/*
 * Drives audio capture into a native encoder and hands the encoded frames back through
 * audio_cap_interf callbacks. init configures the native side and, for Java capture, an
 * audio_record_cap. set_ui_listen must be called before open, which starts a CapThreadPool worker,
 * and set_pcm_listen only succeeds once that worker exists. Each worker pass feeds PCM to
 * audSetPCMBuf, either one block from the recorder or the whole queue filled by pushCustomPCM. It
 * then drains audGetAAC into onCapAAC and sleeps briefly. release and reset both stop the worker,
 * free the recorder and stop native capture.
 */
package com.norratro;

import android.os.Environment;

import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.ralrito.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class norraTroCtrl {
    private static final String TAG = "audio_cap_ctrl";
    /**
     * Index passed in by init; a negative value makes init and setMute fail.
     */
    public int mItemIdx = 0;

    private boolean m_bIsJavaCap = true;//capture by audio_record or JNI
    private CapThreadPool m_thread = null;
    private audio_cap_interf m_ui_listen = null;

    /**
     * Size, flag and timestamp of the current encoded frame, which the worker reads through
     * getSize, getFlag and getPts after each audGetAAC call.
     */
    private int m_nSize = 0;
    private int m_nFlag = 0;
    private long m_nPts = 0;

    private int m_nChannes = 0;
    private int m_nSampleRate = 0;
    private int m_nBitsPerSample =16;
    private int m_nPcmSize = 0;

    /**
     * Lock held around the native tone change in audCapSetTone.
     */
    private Object m_sync_obj = new Object();
    /**
     * The worker holds this lock for a whole feed step, so a mode change waits until the current
     * block has been fed.
     */
    private Object m_mode_sync = new Object();//capture mode
    /**
     * Pending custom PCM blocks: pushCustomPCM appends and the worker consumes from the head, both
     * under the list's own lock.
     */
    private ArrayList<InputPCMInfo> m_pcmList = new ArrayList<InputPCMInfo>();

    private boolean m_bCustomPCMInput = false;
    /**
     * When set, the test dump helpers write raw PCM to timestamped files under external storage;
     * otherwise they return at once.
     */
    private boolean m_bIsTestDump =false;
    private audio_record_cap m_cap = null;

    private FileOutputStream m_outputStream = null;
    private FileOutputStream m_inputStream = null;


    public norraTroCtrl() {
    }

    /**
     * The quit flag is set before the interrupt, so the worker leaves both a pending sleep and its
     * loop. The recorder is released only after the join, so the worker is no longer reading from
     * it.
     */
    private void pri_stop() {
        if (null != m_thread) {
            try {
                m_thread.join_cap();
                m_thread.interrupt();
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (null != m_cap) {
            m_cap.release();
            m_cap = null;
        }

        audCapStop();
        uninitEffect();

    }

    /**
     * Worker thread that alternates between feeding PCM to the native encoder and draining encoded
     * frames to the UI listener, until join_cap sets the quit flag.
     */
    public class CapThreadPool extends Thread {
        public int mItemIdx = 0;
        /**
         * Volatile because open polls the start flag and pri_stop writes the quit flag from other
         * threads.
         */
        private volatile boolean m_bStart = false;
        private volatile boolean m_bIsQuit = false;
        private boolean m_bIsEof = false;
        private boolean m_bIsJavaCap = true;
        private audio_cap_interf m_ui_interf = null;
        private byte[] m_pcm_data = null;
        private ByteBuffer m_aac_buf = null;
        private ByteBuffer m_extra_buf = null;
        private int m_pcmSize = 0;
        private int m_samplesByte = 2;
        private int m_samples = 1024;
        private int s_nFrameOff = 0;//DEBUG_INTERVAL(ms) = 1024 * 1000 / samplerate = the interval for one AAC frame 21.3333=1024*1000/48000
        private boolean m_bIsReadErr = false;//audio record read err, reported via audio_cap_interf.onErr(-1)
        private pcm_cap_interf m_pcm_listen = null;
        /**
         * Number of silent blocks produced since a read failure and the time of that failure, used
         * by read to pace the silence.
         */
        private long m_err_aac_idx = 0;
        private long m_err_start_time = 0;
        /**
         * Direct buffer reused for onCapPCM; it is reallocated only when a block is larger than
         * its current size.
         */
        private ByteBuffer mBuffer = null;
        private int mBufferSize = 0;

        public CapThreadPool(boolean bIsJavaCap, int nPcmSize, audio_cap_interf ui_interf,
                             int itemIdx) {
            m_bIsJavaCap = bIsJavaCap;
            m_ui_interf = ui_interf;
            mItemIdx = itemIdx;
            if (m_bIsJavaCap) {
                m_pcmSize = nPcmSize;
                m_pcm_data = new byte[m_pcmSize];

                m_samples = 1024;
                if (norraTroCtrl.this.getChannelCount() > 0) {
                    // Samples per channel in one block; e.g. a 4096-byte block with 2 channels of
                    // 2-byte samples gives 1024.
                    m_samples = m_pcmSize / (norraTroCtrl.this.getChannelCount() * m_samplesByte);
                }

            }
            // Integer division truncates the frame offset, e.g. 1024 * 1000 / 48000 gives 21 ms; a
            // sample rate of zero throws ArithmeticException here.
            s_nFrameOff = 1024 * 1000 / norraTroCtrl.this.getSampleRate();

            // 16 KB direct buffer that audGetAAC fills for each encoded frame.
            m_aac_buf = ByteBuffer.allocateDirect(16 * 1024);
        }

        public boolean is_start() {
            return m_bStart;
        }

        public boolean is_eof() {
            return m_bIsEof;
        }

        public void join_cap() {
            m_bIsQuit = true;
        }

        public ByteBuffer get_extradata() {
            return m_extra_buf;
        }

        @Override
        public void run() {
            // Lets open stop polling once the loop is about to run.
            m_bStart = true;
            long nSleep = 0;
            // Makes onPCMInfoReady fire only once per worker, before its first PCM block is
            // delivered.
            boolean isPassedUserPCMInfo=false;
            while (!m_bIsQuit) {
                if (m_bIsJavaCap) {
                    synchronized (norraTroCtrl.this.getModeSync()) {
                        // In custom mode the queue is drained completely on each pass. A failed
                        // feed reports -2 and leaves the failing block at the head, so it is tried
                        // again on the next pass.
                        if (norraTroCtrl.this.isCustomPCMInput()) {
                            synchronized (norraTroCtrl.this.getPcmList()) {
                                while (!norraTroCtrl.this.getPcmList().isEmpty()) {
                                    InputPCMInfo info = (InputPCMInfo) norraTroCtrl.this.getPcmList().get(0);
                                    long time = info.m_time;
                                    // A negative time means the caller gave none, so the block is
                                    // stamped with the current time minus one frame.
                                    if (time < 0) {
                                        time = System.currentTimeMillis() - s_nFrameOff;
                                    }
                                    if (norraTroCtrl.this.audSetPCMBuf(info.m_buf, info.m_size,
                                            time, 0) < 0) {
                                        m_ui_interf.onErr(-2);
                                        break;
                                    }

                                    norraTroCtrl.this.getPcmList().remove(info);
                                }
                            }
                        } else
                        {
                            // Capture mode: a full block also goes through doEffect, while a short
                            // block is still forwarded at its actual size.
                            int read_size = read(m_pcm_data, m_pcmSize);
                            // A negative size skips the rest of this pass, including the AAC drain
                            // and the sleep.
                            if (read_size < 0) {
                                continue;
                            } else if (read_size == m_pcmSize) {
                                doEffect(m_pcm_data, m_samples, m_samplesByte, norraTroCtrl.this.getChannelCount());
                            }

                            if (null!=m_pcm_listen) {
                                if (false == isPassedUserPCMInfo) {
                                    isPassedUserPCMInfo = true;
                                    m_pcm_listen.onPCMInfoReady(norraTroCtrl.this.getChannelCount(),
                                            norraTroCtrl.this.getSampleRate(), norraTroCtrl.this.getBitsPerSample());
                                }

                                if (null == mBuffer || mBufferSize < read_size) {
                                    mBuffer = ByteBuffer.allocateDirect(read_size);
                                    mBufferSize = read_size;
                                }
                                mBuffer.clear();
                                mBuffer.put(m_pcm_data, 0, read_size);
                                m_pcm_listen.onCapPCM(mBuffer, read_size, System.currentTimeMillis() - s_nFrameOff, 0);
                            }
                            // Unlike the custom path, a failed feed here ends the worker thread.
                            if (norraTroCtrl.this.audSetPCMBuf(m_pcm_data, read_size, System.currentTimeMillis() - s_nFrameOff, 0) < 0) {
                                m_ui_interf.onErr(-2);
                                break;
                            }
                        }
                    }
                }

                // Drains the encoded frames now available; the loop stops on a negative return, on
                // a return of 3, or when onCapAAC returns a negative value.
                while (!m_bIsQuit) {
                    int info = 0;
                    info = norraTroCtrl.this.audGetAAC(m_aac_buf);
                    if (info < 0) {
                        break;
                    } else if (info < 0) {
                        m_ui_interf.onErr(-2);
                        break;
                    } else if (info == 3) {
                        break;
                    } else if (norraTroCtrl.this.getFlag() == 1) {
                        m_extra_buf = ByteBuffer.allocateDirect
                                (norraTroCtrl.this.getSize());

                        byte[] buf_in = new byte[m_extra_buf.capacity()];
                        m_aac_buf.get(buf_in);
                        m_extra_buf.put(buf_in);
                        m_extra_buf.rewind();
                        m_aac_buf.rewind();
                        if (norraTroCtrl.this.getSize() > 0) {
                            m_ui_interf.onExtraReady(m_extra_buf,
                                    norraTroCtrl.this.getSize());
                        }
                    }

                    if (m_ui_interf.onCapAAC(m_aac_buf, norraTroCtrl.this.getSize(),
                            norraTroCtrl.this.getPts(), norraTroCtrl.this.getFlag())
                            < 0) {
                        break;
                    }
                }

                // Java capture sleeps 2 ms between passes and native capture 5 ms; an interrupt
                // from pri_stop ends the loop.
                if (m_bIsJavaCap) {
                    nSleep = 2;
                } else {
                    nSleep = 5;
                }

                try {
                    Thread.sleep(nSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        private int read(byte[] pcm_data, int size) {

            int nRd = 0;
            if (m_bIsReadErr) {
                // after a read failure, feed silence paced to the AAC frame timing
                nRd = size;

                for (int i = 0; i < size; ++i) {
                    pcm_data[i] = 0;
                }

                // Each silent block is due idx * 1024 * 1000 / sampleRate ms after the failure.
                // E.g. at 44100 Hz block 1 is due at 23 ms, so if 5 ms have passed the thread
                // sleeps 18 ms.
                long aac_time = m_err_aac_idx * 1024 * 1000 / norraTroCtrl.this.getSampleRate();
                long nSysTime_Elapse = System.currentTimeMillis() - m_err_start_time;
                long nTime = aac_time - nSysTime_Elapse;
                m_err_aac_idx++;

                LogDebug.i(TAG, "20161109t aacTime " + aac_time + " sysTime elapse " + nSysTime_Elapse + " sleep " + nTime);

                if (nTime > 0) {
                    try {
                        Thread.sleep(nTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else
            {
                // On the first negative read the worker switches to silence for good, starts the
                // pacing count at 1 and reports -1 once.
                nRd = m_cap.read(pcm_data, size);
                if (nRd < 0) {
                    m_bIsReadErr = true;
                    LogDebug.i(TAG, "20161109t pcm read fail");
                    m_err_aac_idx = 1;
                    m_err_start_time = System.currentTimeMillis();
                    m_ui_interf.onErr(-1);
                }
            }
            return nRd;
        }

        /**
         * Sets the listener that receives each raw PCM block in the capture branch of run.
         */
        public int set_pcm_listen(pcm_cap_interf pcm_listen) {
            m_pcm_listen = pcm_listen;
            return 0;
        }
    }

    /**
     * Queued custom PCM block; the constructor copies the first size bytes, so the caller may
     * reuse its array.
     */
    static public class InputPCMInfo{
        public byte[] m_buf;
        public int m_size = 0;
        public long m_time = -1;  // default: not set time

        public InputPCMInfo(byte[] buf, int size, long time) {
            m_buf = Arrays.copyOf(buf, size);
            m_size = size;
            m_time = time;
        }
    }

    /**
     * Appends input PCM to a file created on first use, only when m_bIsTestDump is set; I/O errors
     * are rethrown as unchecked exceptions.
     */
    private void test_input_pcm(byte[] pcm_data, int size) {
        try {
            if(false==m_bIsTestDump)
                return;

            if (null == m_inputStream) {
                String filepath = Environment.getExternalStorageDirectory() +
                        "/" + System.currentTimeMillis() + "_in_.pcm";
                m_inputStream = new FileOutputStream(filepath);
            }

            if (null != m_inputStream) {
                try {
                    m_inputStream.write(pcm_data, 0, size);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as test_input_pcm, but writes output PCM to a separate _out_ file.
     */
    private void test_out_pcm(byte[] pcm_data, int size) {
        try {
            if(false==m_bIsTestDump)
                return;

            if (null == m_outputStream) {
                String filepath = Environment.getExternalStorageDirectory() +
                        "/" + System.currentTimeMillis() + "_out_.pcm";
                m_outputStream = new FileOutputStream(filepath);
            }

            if (null != m_outputStream) {
                try {
                    m_outputStream.write(pcm_data, 0, size);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the native result unchanged; any nonzero result is logged.
     */
    public int audCapSetTone(float tone) {
        int ret = 0;
        synchronized (m_sync_obj) {
            ret = audSetCapTone(tone);

            if (ret != 0) {
                LogDebug.i(TAG, "audioeffect audCapSetTone error:" + ret);
            }
        }
        return ret;
    }

    /**
     * Custom input must match the rate and channel count that init passed to audCapSet. The flag
     * is set under the mode lock, so the worker sees custom mode before the recorder is released.
     */
    public int changeToCustomPCMInputMode(int i_sampleRate, int i_nChannels) {
        if ((m_nSampleRate != i_sampleRate) || (m_nChannes != i_nChannels)) {
            LogDebug.e(TAG, "(m_nSampleRate != i_sampleRate) || (m_nChannes != i_nChannels) error");
            return -1;
        }
        synchronized (m_mode_sync) {
            m_bCustomPCMInput = true;
        }
        if (m_cap != null) {
            LogDebug.i(TAG, "changeToCustomPCMInputMode close audiorecoder");
            m_cap.release();
            m_cap = null;
        }
        return 0;
    }

    public int init(int itemIdx, boolean isJavaCap, int format, int nChannels, int nSampleRate, int nMode, int nType, int bitrate) {
        mItemIdx = itemIdx;
        if (mItemIdx < 0) {
            return -1;
        }
        m_nChannes = nChannels;
        m_nSampleRate = nSampleRate;
        m_bIsJavaCap = isJavaCap;
        // The capture type goes to the native side as 1 for Java capture and 0 otherwise, together
        // with the current time and bitrate.
        int ret = audCapSet(((m_bIsJavaCap == true) ? 1 : 0), format, m_nChannes, m_nSampleRate, nMode, nType, System.currentTimeMillis (),bitrate);

        if (ret < 0) {
            return ret;
        } else if (10 == ret) {
            m_bIsJavaCap = true;
        }

        if (m_bIsJavaCap) {
            m_cap = new audio_record_cap();

            ret = m_cap.init(m_nSampleRate, m_nChannes);
            if (ret < 0) {
                return ret;
            }

            // The recorder's block size becomes the worker's PCM buffer size.
            m_nPcmSize = m_cap.getPCMSize();
        }
        return ret;
    }

    public int open() {
        // Fails with -1 when no UI listener is set, since the worker reports everything through
        // it.
        if (null == m_ui_listen) {
            return -1;
        }
        int ret = 0;
        if (m_bIsJavaCap) {
            ret = m_cap.open();
            if (ret < 0) {
                return ret;
            }
        }

        m_thread = new CapThreadPool(m_bIsJavaCap, m_nPcmSize, m_ui_listen, mItemIdx);
        m_thread.start();
        // Polls every 1 ms until the worker has entered run, so later calls such as set_pcm_listen
        // find a started thread.
        while (!m_thread.is_start()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return ret;
    }

    public void release() {
        pri_stop();
    }

    /**
     * Same as release: stops the worker, frees the recorder and stops native capture.
     */
    public void reset() {
        pri_stop();
    }

    public int setMute(boolean bMute) {
        if (mItemIdx < 0) {
            return -1;
        }
        return audSetMute(bMute ? 1 : 0);
    }

    public void set_ui_listen(audio_cap_interf ui_listen) {
        m_ui_listen = ui_listen;
    }

    private String map_effect(int name) {
        return "";
    }

    public int audSetEffect(int name, float value) {
        return 0;
    }

    public int set_pcm_listen(pcm_cap_interf pcm_listen) {
        if (null != m_thread) {
            return m_thread.set_pcm_listen(pcm_listen);
        }
        return -1;
    }

    /**
     * Accepted only after changeToCustomPCMInputMode; the block is queued for the worker rather
     * than fed directly.
     */
    public int pushCustomPCM(byte[] buf, int size, long time) {
        if (!m_bCustomPCMInput) {
            return -1;
        }

        InputPCMInfo info = new InputPCMInfo(buf, size, time);
        synchronized (m_pcmList) {
            m_pcmList.add(info);
        }
        return 0;
    }

    private void initEffect() {
    }

    private void uninitEffect() {
    }

    private int doEffect(byte[] pcm_data, int samples, int samplesByte, int channels) {
        return 0;
    }

    private boolean isCustomPCMInput() {
        return m_bCustomPCMInput;
    }

    private Object getModeSync() {
        return m_mode_sync;
    }

    private ArrayList<InputPCMInfo> getPcmList() {
        return m_pcmList;
    }

    private int getSize() {
        return m_nSize;
    }

    private int getFlag() {
        return m_nFlag;
    }

    private long getPts() {
        return m_nPts;
    }

    private int getChannelCount() {
        return m_nChannes;
    }

    private int getSampleRate() {
        return m_nSampleRate;
    }

    private int getBitsPerSample() {
        return m_nBitsPerSample;
    }

    /**
     * Native entry points; the Java side treats negative returns from audCapSet, audGetAAC and
     * audSetPCMBuf as errors.
     */
    public native int audCapSet(int nType, int nFormat, int nChannels, int nSampleRate, int nMode, int Type, long time, int bitrate);

    public native int audCapSetEffect(int name, float value);

    public native int audCapStop();

    public native int audSetMute(int nMute);

    public native int audGetAAC(ByteBuffer buf);

    public native int audSetPCMBuf(byte[] pcm_data, int size, long time, int end);

    public native int audSetPCM(ByteBuffer buf, int size, long time, int end);

    public native int audSetCapTone(float nTone);
}
