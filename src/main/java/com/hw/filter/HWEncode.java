/*
 * Runs an encoder on its own background thread that repeatedly drains encoded output and reports
 * errors and end of stream to a listener. init creates the encoder through CreateFactory, applies
 * the parameters and the listener, initialises it, and then starts the thread, waiting until the
 * thread is running. release stops the thread before releasing the encoder, so encode is never
 * called on a released codec. The remaining methods forward to the shared encoder.
 */
package com.hw.filter;

import android.view.Surface;

import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

public class HWEncode {
    private static final String TAG = "HWEncode";

    private BaseEncoder m_encode = null;
    private Surface m_surface = null;
    private video_cap_interf m_inter = null;

    /**
     * Drain loop over encode: 1 ends the loop with m_bIsEof set, 3 sleeps 5 ms before polling
     * again, and a negative result is reported through onErr while the loop keeps running.
     */
    public class EncEsThread extends Thread
    {
        public EncEsThread(BaseEncoder encode, video_cap_interf inter)
        {
            m_encode = encode;
            m_interf = inter;
            m_bStart = false;
            m_bIsQuit = false;
            m_bIsEof = false;
        }

        public boolean is_start()
        {
            return m_bStart;
        }

        /**
         * Only sets the quit flag; the loop sees it at the next iteration, and release also
         * interrupts the thread to wake it from sleep.
         */
        public void join_enc()
        {
            m_bIsQuit = true; 
        }

        public boolean is_eof()
        {
            return m_bIsEof;
        }

        @Override
        public void run()
        {
            // init spins until this flag is true, so it returns only after run has started.
            m_bStart = true;

            while(!m_bIsQuit)
            {
                int nRet = m_encode.encode();

                if(nRet < 0)
                {
                    if(m_interf != null)
                        m_interf.onErr(nRet);
                }
                else
                {
                    if(nRet == 1)
                    {
                        m_bIsEof = true;
                        break;
                    }
                    else if(nRet == 3)
                    {
                        // An interrupt during the back-off sleep also ends the loop, which is how
                        // release stops a thread that is waiting here.
                        try {
                            sleep(5);                // 让出CPU给其他线程，否则可能会导致另外的线程饥饿
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }

        BaseEncoder m_encode;
        /**
         * The start and quit flags are volatile because they are written and read by different
         * threads.
         */
        volatile boolean m_bStart;
        volatile boolean m_bIsQuit;
        boolean m_bIsEof;
        video_cap_interf m_interf;
    }

    private EncEsThread m_thread = null;

    public int init(video_cap_interf inter, int nWidth, int nHeight, int nBitRate, int nFrameRate, int nKeyValue, int nEncType)
    {
        BaseEncoder encode = CreateFactory.get_encode(0, 0, nEncType);
        m_encode = encode;
        if(null == encode)
            return -1;

        // The parameters must be stored before init, because init reads them to build the format.
        m_encode.tras_enc_param(nWidth, nHeight, nBitRate, nFrameRate, nKeyValue);
        m_encode.set_listen(inter);
        m_encode.start_record();

        int nRet = m_encode.init();
        if(nRet < 0)
            return nRet;

        m_thread = new EncEsThread(m_encode, inter);
        m_thread.start();
        // Polls every 1 ms until the thread reports it has started; an interrupt stops the wait
        // early, and it still returns nRet.
        while(!m_thread.is_start()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        return nRet;
    }

    public int adjust_bitrate(int nBitRate)
    {
        if(m_encode != null)
            return m_encode.adjust_bitrate(nBitRate);

        return -1;
    }

    public int release()
    {
        if(m_thread != null)
        {
            try{
                m_thread.join_enc();
                // The interrupt ends a pending sleep, and join then waits for the loop to exit
                // before the encoder is released below.
                m_thread.interrupt();
                m_thread.join();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if(m_encode!=null)
        {
            m_encode.release();
            m_encode = null;
        }
        if(m_surface != null)
        {
            m_surface.release();
            m_surface = null;
        }

        return 0;
    }

    public void set_eof()
    {
        if(m_encode != null)
        {
            m_encode.set_eof();
        }
    }

    /**
     * Asks the encoder for its input surface and keeps it so that release can free it; it only has
     * a surface once init has succeeded.
     */
    public Surface getSurface()
    {
        if(null == m_encode)
            return null;

        m_surface = m_encode.getInputSurface();
        return m_surface;
    }

    public ByteBuffer get_vid_extra()
    {
        if(m_encode!= null)
            return m_encode.get_vid_extra();

        return null;
    }

}
