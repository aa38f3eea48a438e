/*
 * Runs a background thread that keeps pulling encoded AAC frames into one 16 KB direct buffer
 * through the native audGetAAC and hands each frame to a gain_aac_cb listener. begin starts the
 * thread and waits until run has set its start flag; release sets the quit flag, interrupts the
 * thread and joins it. After each successful native call, the loop reads size, flag and timestamp
 * from the outer object's private fields through its getters, so the outer instance and its thread
 * share that state. Flag 1 marks codec extradata, which is copied out and announced before the
 * same frame is delivered.
 */
package com.utils.base;

import java.nio.ByteBuffer;

public class BaseGainAAC {

    /**
     * Index given to begin; stays -1 until begin runs.
     */
    private int mItemIdx  = -1;
    private GainAACThreadPool m_thread = null;

    private int m_nSize = 0;
    private int m_nFlag = 0;
    /**
     * Size, flag and timestamp of the latest frame, read only through the getters below after
     * audGetAAC returns.
     */
    private long m_nPts = 0;

    private static final String TAG = "BaseGainAAC";

    public BaseGainAAC() {

    }

    /**
     * Returns -1 for a null listener or a negative index, otherwise 0 once the thread is running.
     * An interrupt during the wait ends the wait early and still returns 0.
     */
    public int begin(int nIdx, gain_aac_cb aac_cb) {

        if(aac_cb == null) {
            return -1;
        }

        mItemIdx = nIdx;

        if (mItemIdx >= 0) {
            m_thread = new GainAACThreadPool(mItemIdx, aac_cb);
            m_thread.start();
            // Polling m_bStart every 1 ms makes begin return only after run has started executing.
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
     * The order matters: the quit flag stops the loop at its next check, interrupt wakes a pending
     * 5 ms sleep so its catch breaks out, and join then waits for run to end. With no thread
     * created this does nothing.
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

    public class GainAACThreadPool extends Thread {
        private gain_aac_cb m_aac_cb;
        public int mItemIdx;
        private volatile boolean m_bStart;
        private volatile boolean m_bIsQuit;

        private ByteBuffer m_aac_buf;
        private ByteBuffer m_extra_buf;

        public GainAACThreadPool(int nItemIdx, gain_aac_cb aac_cb) {
            m_bStart = false;
            m_bIsQuit = false;
            m_aac_cb = aac_cb;
            m_aac_buf = null;
            m_extra_buf = null;
            mItemIdx = nItemIdx;
            m_aac_buf = ByteBuffer.allocateDirect(16 * 1024);
        }

        /**
         * Returns null until a flag-1 frame has arrived, then the most recent extradata buffer.
         */
        public ByteBuffer get_extradata() {
            return m_extra_buf;
        }

        public boolean is_start() {
            return m_bStart;
        }

        public void join_cap() {
            m_bIsQuit = true;
        }

        @Override
        public void run() {
            int nGetRet = 0;
            m_bStart = true;
            while (!m_bIsQuit) {

                nGetRet = audGetAAC(m_aac_buf);
                // A negative result is reported to the listener and ends the thread.
                if(nGetRet < 0) {
                    m_aac_cb.onErr(-1,-1);
                    return;
                }

                if(nGetRet == 3) { //待编码数据为空

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    continue;
                }

                // Example: with size 2 and flag 1, a 2-byte direct buffer receives the first 2
                // bytes of m_aac_buf, moving its position to 2. The rewind restores position 0 so
                // onCapAAC below gets the same frame from its start.
                if(BaseGainAAC.this.getFlag() == 1){
                    m_extra_buf = ByteBuffer.allocateDirect(BaseGainAAC.this.getSize());
                    byte[] tmp = new byte[m_extra_buf.capacity()];
                    m_aac_buf.get(tmp);
                    m_extra_buf.put(tmp);
                    m_extra_buf.rewind();

                    m_aac_buf.rewind();

                    // A zero size still allocates an empty extradata buffer, but the listener is
                    // not told.
                    if(BaseGainAAC.this.getSize() > 0){
                        this.m_aac_cb.onExtraReady(m_extra_buf, BaseGainAAC.this.getSize());
                    }

                }

                // Called for every frame that reaches this point, flag 1 included; a negative
                // return from the listener ends the thread without calling onErr.
                if(this.m_aac_cb.onCapAAC(m_aac_buf, BaseGainAAC.this.getSize(), BaseGainAAC.this.getPts(), BaseGainAAC.this.getFlag()) < 0) {
                    break;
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


    public interface gain_aac_cb {
        int onCapAAC(ByteBuffer aac_buf, int nSize, long nPts, int nFlag);
        int onErr(int nErr, int nParam);
        int onExtraReady(ByteBuffer extra_buf, int nSize);
    }

    public native int audGetAAC(ByteBuffer buf);
}
