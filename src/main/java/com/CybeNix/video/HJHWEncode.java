/*
 * Runs an HJEncodeFormal on a dedicated thread. init builds and configures the encoder, then
 * starts a thread that calls encode in a loop until end of stream or a quit request. release stops
 * that thread before freeing the encoder. The other public methods forward to the encoder and
 * return -1 or null when there is none.
 */
package com.CybeNix.video;

import android.view.Surface;

import com.CybeNix.utils.HJLog;

public class HJHWEncode {
    private static final String TAG = "HJHWEncode";

    private HJBaseEncoder mEncoder;
    private EncoderThread mThread;

    static String getTag() {
        return TAG;
    }

    public int adjustBitrate(int bitrate) {
        return mEncoder == null ? -1 : mEncoder.adjustBitrate(bitrate);
    }

    public Surface getSurface() {
        return mEncoder == null ? null : mEncoder.getInputSurface();
    }

    public int init(HJVideoEncodeListener listener, int width, int height, int bitrate, int fps,
            int keyint, int codecType) {
        // Tears down any previous thread and encoder, so that calling init again replaces them.
        release();

        mEncoder = new HJEncodeFormal(codecType);
        mEncoder.setEncodeParams(width, height, bitrate, fps, keyint);
        mEncoder.setListener(listener);
        int ret = mEncoder.init();
        if (ret < 0) {
            release();
            return ret;
        }

        mThread = new EncoderThread(mEncoder);
        mThread.start();
        return 0;
    }

    public int release() {
        if (mThread != null) {
            mThread.requestQuit();
            try {
                // Waits at most 1000 ms for the loop to exit, then releases the encoder.
                mThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        return 0;
    }

    public int setEof() {
        return mEncoder == null ? -1 : mEncoder.signalEof();
    }

    private static final class EncoderThread extends Thread {
        private final HJBaseEncoder mEncoder;
        /**
         * Volatile so that the worker thread sees the quit request from the releasing thread.
         */
        private volatile boolean mQuit;

        EncoderThread(HJBaseEncoder encoder) {
            super("HJHWEncode");
            mEncoder = encoder;
        }

        void requestQuit() {
            mQuit = true;
            // Interrupting wakes the worker from its sleep, so that it checks the quit flag
            // sooner.
            interrupt();
        }

        @Override
        public void run() {
            // CODEC_EOF ends the loop, WOULD_BLOCK sleeps 5 ms, a negative error sleeps 20 ms, and
            // 0 loops again at once.
            while (!mQuit) {
                int ret = mEncoder.encode();
                if (ret == HJVideoEncodeConstants.CODEC_EOF) {
                    break;
                }
                if (ret == HJVideoEncodeConstants.WOULD_BLOCK) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                        // the loop condition decides whether to stop
                    }
                } else if (ret < 0) {
                    HJLog.e(getTag(), "encode returned error=" + ret);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                        // the loop condition decides whether to stop
                    }
                }
            }
        }
    }
}
