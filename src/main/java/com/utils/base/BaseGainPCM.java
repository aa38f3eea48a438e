/*
 * Runs a background thread that first asks the native QueryPCMInfo for the stream format and
 * reports channels, sample rate and bits per sample to a pcm_cap_interf listener once. It then
 * loops, pulling PCM data into a direct buffer through QueryPCMData and delivering each chunk with
 * its size, timestamp and flag. Start and stop follow the same sequence as BaseGainAAC: begin
 * waits on the start flag, and release sets quit, interrupts and joins. Size, flag, timestamp and
 * format live in private fields of the outer object, which the thread reads through getters after
 * each native call. Flag 100 makes the loop replace its buffer with one of the reported size
 * before querying again.
 */
package com.utils.base;

import com.interf.pcm_cap_interf;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class BaseGainPCM {

    private int mItemIdx  = -1;
    private GainPCMThreadPool m_thread = null;

    private int m_nSize = 0;
    private int m_nFlag = 0;
    private long m_nPts = 0;
    /**
     * Format values, read once and passed to onPCMInfoReady.
     */
    private int m_nChannels = 0;
    private int m_nSampleRt = 0;
    private int m_nBitsPerSample = 0;

    private static final String TAG = "BaseGainPCM";

    public BaseGainPCM() {

    }

    /**
     * Returns -1 for a null listener or a negative index, else 0 after the thread has started or
     * the 1 ms polling wait was interrupted.
     */
    public int begin(int nIdx, pcm_cap_interf pcm_listen) {

        if(pcm_listen == null) {
            return -1;
        }

        mItemIdx = nIdx;

        if (mItemIdx >= 0) {
            m_thread = new GainPCMThreadPool(mItemIdx, pcm_listen);
            m_thread.start();
            while (!m_thread.is_start()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            return -1;
        }

        return 0;
    }

    public void release() {
        pri_stop();
    }

    /**
     * Quit flag first, then interrupt to break a pending 5 ms sleep, then join; does nothing if
     * begin never created a thread.
     */
    private void pri_stop() {
        if (m_thread != null) {
            try {
                m_thread.join_cap();
                m_thread.interrupt();
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class GainPCMThreadPool extends Thread {
        private pcm_cap_interf m_pcm_listen;
        public int mItemIdx;
        private volatile boolean m_bStart;
        private volatile boolean m_bIsQuit;
        private ByteBuffer  m_pcm_buf;
        /**
         * Set once QueryPCMInfo returns 0; until then the loop keeps retrying the info query and
         * never asks for data.
         */
        private boolean m_bIsQueryPcmInfo;

        public GainPCMThreadPool(int nItemIdx, pcm_cap_interf pcm_listen) {
            m_bStart = false;
            m_bIsQuit = false;
            m_bIsQueryPcmInfo = false;
            m_pcm_listen = pcm_listen;
            m_pcm_buf = null;
            mItemIdx = nItemIdx;
            // Starts at 64 KB and is replaced whenever QueryPCMData returns 0 with flag 100.
            m_pcm_buf = ByteBuffer.allocateDirect(64 * 1024);
        }

        public boolean is_start() {
            return m_bStart;
        }

        public void join_cap() {
            m_bIsQuit = true;
        }

        @Override
        public void run() {
            int nRet = 0;
            m_bStart = true;

            while (!m_bIsQuit) {

                // A nonzero info result stays in nRet for the checks at the bottom: a negative
                // value ends the thread through onErr, 3 sleeps 5 ms, and any other value retries
                // at once.
                if(!m_bIsQueryPcmInfo){
                    nRet = QueryPCMInfo();
                    if(nRet == 0){
                        m_bIsQueryPcmInfo = true;
                        if (m_pcm_listen != null) {
                            m_pcm_listen.onPCMInfoReady(BaseGainPCM.this.getChannels(), BaseGainPCM.this.getSampleRate(), BaseGainPCM.this.getBitsPerSample());
                            LogDebug.i(TAG, "pcm header ready channels " + BaseGainPCM.this.getChannels() + " samplert " + BaseGainPCM.this.getSampleRate() + " bitspersample " + BaseGainPCM.this.getBitsPerSample());
                        }
                    }
                }

                if (m_bIsQueryPcmInfo) {
                    nRet = QueryPCMData(m_pcm_buf);
                    if (nRet == 0) {
                        // flag 100: the buffer must be reallocated to the reported size
                        if (getFlag() == 100) {
                            // After reallocation nRet is still 0, so neither check below fires and
                            // the next pass queries again into the new buffer. For example, a
                            // reported size of 131072 gives a 128 KB buffer.
                            m_pcm_buf = null;
                            m_pcm_buf = ByteBuffer.allocateDirect(BaseGainPCM.this.getSize());
                            LogDebug.i(TAG, "realloc size " + BaseGainPCM.this.getSize());
                        } else {
                            m_pcm_listen.onCapPCM(m_pcm_buf, BaseGainPCM.this.getSize(), BaseGainPCM.this.getPts(), BaseGainPCM.this.getFlag());
                            // Skips the error and empty checks, which cannot apply to a 0 result.
                            continue;
                        }
                    }
                }


                // Uses the result of whichever query ran on this pass, so an info failure and a
                // data failure both report -2 and stop the thread.
                if(nRet < 0){
                    this.m_pcm_listen.onErr(-2);
                    break;
                }

                if(nRet == 3) { //待编码数据为空

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    continue;
                }
            }
        }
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

    private int getChannels() {
        return m_nChannels;
    }

    private int getSampleRate() {
        return m_nSampleRt;
    }

    private int getBitsPerSample() {
        return m_nBitsPerSample;
    }

    public native int QueryPCMInfo();
    public native int QueryPCMData(ByteBuffer buf);

}
