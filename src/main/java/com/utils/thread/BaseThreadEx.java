package com.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * A Looper thread that runs queued events in order, each under a message id. Async events are
 * posted and return at once; a "clear" event first drops the pending async events with the same id (a
 * newer frame replaces an older one); a sync event waits until it has run. A sync event queued
 * from the thread itself runs at once, so it cannot wait for itself.
 */
public class BaseThreadEx {

    private HandlerThread mThread;
    private Handler mHandler;

    /** Starts the thread; returns 0, or 1 when it was already started. */
    public synchronized int start() {
        if (mThread != null) {
            return 1;
        }
        mThread = new HandlerThread("BaseThreadEx");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        return 0;
    }

    public synchronized Handler getHandler() {
        return mHandler;
    }

    public void AsyncQueueEvent(int msgId, Runnable event) {
        Handler handler = getHandler();
        if (handler == null || event == null) {
            return;
        }
        Message msg = Message.obtain(handler, event);
        msg.what = msgId;
        handler.sendMessage(msg);
    }

    public void AsyncQueueClearEvent(int msgId, Runnable event) {
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.removeMessages(msgId);
        AsyncQueueEvent(msgId, event);
    }

    /** Runs the event on the thread and waits for it; 0 when it ran, -1 when it could not. */
    public int SyncQueueEvent(int msgId, final Runnable event) {
        Handler handler = getHandler();
        if (handler == null || event == null) {
            return -1;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            event.run();
            return 0;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // Sent through a handler of its own: the clear calls remove only mHandler's messages.
        Handler target = new Handler(handler.getLooper());
        Message msg = Message.obtain(target, () -> {
            try {
                event.run();
            } finally {
                done.countDown();
            }
        });
        msg.what = msgId;
        if (!target.sendMessage(msg)) {
            return -1;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        return 0;
    }

    /** Drops every async event that has not run yet. */
    public void clearAllMsgs() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** Lets the queued events run, then ends the thread and waits for it. */
    public void release() {
        HandlerThread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
            mHandler = null;
        }
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
