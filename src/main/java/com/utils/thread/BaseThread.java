/*
 * Runs Runnables on one dedicated Looper thread. Callers add events to a shared list under
 * m_eventSync and send a handler message; on the worker, each message drains the list front to
 * back, running events outside the lock. SyncQueueEvent also blocks the caller, polling every
 * millisecond until its message has drained the queue or the thread quits. start must come first,
 * because events offered while m_handler is null are dropped.
 */
package com.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrito.utils.LogDebug;

import java.util.ArrayList;

public class BaseThread {
    private static final String TAG = "BaseThread";
    public class InnerThread extends Thread {
        private static final String TAG = "InnerThread";
        private ArrayList<Runnable> mEventQueue;
        private ArrayList<Runnable> mTimerEvent = null;
        private Object m_eventSync = new Object();
        /**
         * Set by run only after m_handler exists, so once start's wait ends, queued events have a
         * handler.
         */
        private volatile boolean m_bIsStarted;


        private volatile Handle_ex m_handler = null;

        private static final int MSG_ASYNC_EVENT = 1;
        private static final int MSG_SYNC_EVENT = 2;
        private static final int MSG_ASYNC_TIMER_EVENT = 3;
        /**
         * Written by the releasing thread and read by the worker and by callers polling in
         * SyncQueueEvent, hence volatile.
         */
        private volatile boolean m_bIsQuit = false;

        public InnerThread() {
            m_bIsStarted = false;
            mEventQueue = new ArrayList<>();
        }

        class SyncInfo {
            volatile boolean m_bIsProcEnd;
        }

        public void AsyncQueueEvent(Runnable event) {
            if(m_handler != null) {
                synchronized (m_eventSync) {
                    mEventQueue.add(event);
                }
                // One message is sent per event, yet a single drain may run several events; later
                // messages then find the list empty and return at once.
                m_handler.sendEmptyMessage(MSG_ASYNC_EVENT);
            }
        }

        public void AsyncTimerQueueEvent(Runnable event) {
            if(m_handler != null) {
                synchronized (m_eventSync) {
                    if(mTimerEvent == null){
                        mTimerEvent = new ArrayList<>();
                    }
                    removeall(mTimerEvent);
                    mTimerEvent.add(event);
                }
                // Dropping any pending timer message before sending a new one leaves at most one
                // pending, so a burst of calls is handled in one pass.
                m_handler.removeMessages(MSG_ASYNC_TIMER_EVENT);
                m_handler.sendEmptyMessage(MSG_ASYNC_TIMER_EVENT);
            }
        }
        public void SyncQueueEvent(Runnable event) {
            if(m_handler != null) {
                synchronized (m_eventSync) {
                    mEventQueue.add(event);
                }
                SyncInfo info = new SyncInfo();
                info.m_bIsProcEnd = false;
                Message msg = m_handler.obtainMessage();
                msg.what = MSG_SYNC_EVENT;
                msg.obj = info;
                m_handler.sendMessage(msg);
                // The event is in the list before its message is sent, and messages are handled in
                // order, so by the time this message is handled the event has run in an earlier
                // drain or runs in this one; the flag is set only after that. Quitting also ends
                // the wait.
                while (!m_bIsQuit) {
                    if (info.m_bIsProcEnd) {
                        LogDebug.i(TAG, "20170419 sync msg end, event queue empty");
                        return;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public boolean is_started() {
            return m_bIsStarted;
        }

        public void msg_quit() {
            // Raised first so that a drain in progress stops before its next event and any caller
            // blocked in SyncQueueEvent returns.
            m_bIsQuit = true;
            if(m_handler != null) {
                synchronized (m_eventSync) {
                    if(mTimerEvent != null){
                        removeall(mTimerEvent);
                    }
                    if(mEventQueue != null){
                        removeall(mEventQueue);
                    }
                }
                m_handler.getLooper().quit();
            }
        }

        private class Handle_ex extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ASYNC_EVENT:
                        procAsyncEvent();
                        break;
                    case MSG_SYNC_EVENT: {
                        SyncInfo info = (SyncInfo) msg.obj;
                        this.procSyncEvent(info);
                    }
                    break;
                    case MSG_ASYNC_TIMER_EVENT:
                        procAsyncTimerEvent();
                        break;
                    default:
                        break;
                }
            }

            private void procAsyncEvent() {
                procAllEvent(mEventQueue);
            }

            private void procAsyncTimerEvent(){
                if(mTimerEvent != null){
                    procAllEvent(mTimerEvent);
                }
            }
            private void procSyncEvent(SyncInfo info) {
                procAllEvent(mEventQueue);
                info.m_bIsProcEnd = true;
            }
            private void procAllEvent(ArrayList<Runnable> events) {
                // The size is read once, so events queued during this drain wait for the next
                // message: with 3 queued and 1 more added by the first, this pass runs 3.
                int tSize = 0;
                synchronized (m_eventSync) {
                    tSize = events.size();
                }
                for (int i = 0; i < tSize; i++) {
                    if(m_bIsQuit){
                        return;
                    }
                    Runnable r;
                    synchronized (m_eventSync) {
                        if (events.isEmpty()) {
                            return;
                        }
                        r = events.remove(0);
                    }
                    // Run outside the lock so events may queue further events
                    if(r != null){
                        r.run();
                    }
                }
            }
        }

        private void removeall(ArrayList<Runnable> events){
            if(events == null || events.isEmpty()){
                return;
            }
            events.remove(0);
        }

        @Override
        public void run() {
            Looper.prepare();
            // The no-argument Handler binds to the current thread's Looper, so it must be created
            // here, after Looper.prepare.
            m_handler = new Handle_ex();
            m_bIsStarted = true;
            Looper.loop();
            LogDebug.i(TAG, "20170427 Looper end!=====");
        }
    }

    private InnerThread mThread = null;

    public int start() {
        mThread = new InnerThread();
        mThread.start();
        // Waits in 1 ms steps until run has a handler; an interrupt ends the wait early, and 0 is
        // returned either way.
        while (!mThread.is_started()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return 0;
    }

    public void AsyncQueueEvent(Runnable event) {
        if (mThread != null) {
            mThread.AsyncQueueEvent(event);
        }
    }

    public void AsyncTimerQueueEvent(Runnable event) {
        if (mThread != null) {
            mThread.AsyncTimerQueueEvent(event);
        }
    }

    public void SyncQueueEvent(Runnable event) {
        if (mThread != null) {
            mThread.SyncQueueEvent(event);
        }
    }

    public void release() {
        if (mThread != null) {
            mThread.msg_quit();
            try {
                // msg_quit has already quit the looper; join waits for run to return, and clearing
                // mThread afterwards makes later queue calls no-ops.
                mThread.interrupt();
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogDebug.i(TAG, "thread join end");
            mThread = null;
        }
    }
}
