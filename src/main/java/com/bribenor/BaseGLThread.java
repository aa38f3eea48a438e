package com.bribenor;

import com.ralrito.utils.LogDebug;

import java.util.ArrayDeque;

/**
 * The work thread of a BaseGLRenderer: it runs queued events in order and, between them, asks its
 * owner for timed work (drawing frames). Every GL object of the renderer belongs to this thread.
 */
public class BaseGLThread extends Thread {
    private static final String TAG = "BaseRender.BaseGLThread";

    public interface BaseGLThreadListener {
        /** what: the thread's error group; extra1/extra2: codes of the failing step. */
        void onError(int what, int extra1, int extra2, String message);

        /** A queued event or a frame failed (an Error comes wrapped); the thread goes on with the next one. */
        void onRuntimeException(RuntimeException e);

        /** Last call on the thread, after every queued event ran, while its EGL context still exists. */
        void onGLThreadExiting();
    }

    /** Work of the owner that runs on the thread. */
    interface Worker {
        /** Runs once when the thread starts. */
        void onStart();

        /** Runs due timed work; returns the nanoseconds until more is due, or a negative value for none. */
        long onIdle(long nowNanos);

        /** Runs once when the thread ends, after the listener's onGLThreadExiting. */
        void onExit();
    }

    private final Object mLock = new Object();
    private final ArrayDeque<Runnable> mEvents = new ArrayDeque<>();
    private final Worker mWorker;
    private final BaseGLThreadListener mListener;
    private boolean mExiting;
    private boolean mWakeUp;

    BaseGLThread(Worker worker, BaseGLThreadListener listener) {
        super("BaseGLThread");
        mWorker = worker;
        mListener = listener;
    }

    /** Queues an event; false once the thread is exiting. */
    boolean queueEvent(Runnable event) {
        synchronized (mLock) {
            if (mExiting) {
                return false;
            }
            mEvents.add(event);
            mLock.notifyAll();
            return true;
        }
    }

    /** Wakes the thread so that it asks its owner for timed work again. */
    void wakeUp() {
        synchronized (mLock) {
            mWakeUp = true;
            mLock.notifyAll();
        }
    }

    /** Lets the thread end after the events queued so far. */
    void quit() {
        synchronized (mLock) {
            mExiting = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        safely(mWorker::onStart);
        while (true) {
            Runnable event;
            long waitNanos = -1;
            synchronized (mLock) {
                event = mEvents.poll();
                if (event == null && mExiting) {
                    break;
                }
            }
            if (event != null) {
                safely(event);
                continue;
            }
            final long[] next = {-1};
            safely(() -> next[0] = mWorker.onIdle(System.nanoTime()));
            waitNanos = next[0];
            synchronized (mLock) {
                if (!mEvents.isEmpty() || mExiting || mWakeUp) {
                    mWakeUp = false;
                    continue;
                }
                try {
                    if (waitNanos < 0) {
                        mLock.wait();
                    } else if (waitNanos > 0) {
                        mLock.wait(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
                    }
                } catch (InterruptedException e) {
                    LogDebug.w(TAG, "run() interrupted");
                    mExiting = true;
                }
                mWakeUp = false;
            }
        }
        if (mListener != null) {
            safely(mListener::onGLThreadExiting);
        }
        safely(mWorker::onExit);
    }

    /**
     * A failing event (also a missing native library or another error) is reported to the
     * listener and the thread goes on, so that callers waiting on later events are not left
     * hanging.
     */
    private void safely(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            report(e);
        } catch (Error e) {
            report(new RuntimeException(e));
        }
    }

    private void report(RuntimeException e) {
        LogDebug.w(TAG, "event failed", e);
        if (mListener != null) {
            try {
                mListener.onRuntimeException(e);
            } catch (RuntimeException ignored) {
                LogDebug.w(TAG, "listener failed", ignored);
            }
        }
    }
}
