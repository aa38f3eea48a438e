package com.utils.thread;

/**
 * A worker thread that calls its listener's onProc again and again until released; a pass that
 * returns 3 (nothing to do yet) waits a few milliseconds before the next one.
 */
public class BaseThreadPool {
    private static final int PROC_IDLE = 3;
    private static final long IDLE_WAIT_MS = 5;

    public interface thread_pool_listen {
        int onProc();
    }

    private volatile boolean mRunning = false;
    private Thread mThread;

    public synchronized int start(final thread_pool_listen listen) {
        if (mThread != null || listen == null) {
            return -1;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    if (listen.onProc() == PROC_IDLE) {
                        try {
                            Thread.sleep(IDLE_WAIT_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "BaseThreadPool");
        mThread.start();
        return 0;
    }

    public void release() {
        Thread thread;
        synchronized (this) {
            mRunning = false;
            thread = mThread;
            mThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
