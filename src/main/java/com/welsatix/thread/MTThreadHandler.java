/*
 * Runs an Android Looper on its own thread and exposes its Handler so other threads can post work
 * to it. Tasks sent as MSG_HANDLE_TASK run once each, in queue order. runSyncTask wraps its task
 * in an MTTaskObj and polls until the looper clears it, and any other message code goes to the
 * optional HandleMessageListener. begin() starts the thread and waits until run() has created the
 * Handler; end() quits the looper, drops the Handler and joins. Methods copy m_MsgHandler into a
 * local first, and do nothing or return -19 or false when it is null.
 */
package com.welsatix.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welsatix.utils.MTLog;

public class MTThreadHandler extends Thread {
    private static final String TAG = "MTThreadHandler";
    /**
     * Both codes are reserved for tasks; listener messages must use other what values, or they are
     * cast to Runnable or MTTaskObj.
     */
    private static final int MSG_HANDLE_TASK = 0x100000;
    private static final int MSG_HANDLE_ATASK = 0x100001;

    private int m_Priority = 0;	// thread priority
    private int m_Tid = Integer.MIN_VALUE;

    /**
     * 3 while begin() waits, 4 once run() has built the Handler, 6 after end(); runSyncTask also
     * stops waiting at 6.
     */
    private volatile int m_RunState = 0;

    private MTThreadHandler.HandleMessageListener m_OnListener;
    /**
     * Created inside run() on this thread, so it stays null until the thread has started, and
     * end() sets it back to null.
     */
    private Handler m_MsgHandler = null;

    public interface HandleMessageListener {
        int onHandleMessage(Message msg);
    }

    public int runAsyncTask(Runnable action) {
        return addTask(action);
    }

    /**
     * Holder shared between the caller and the looper. The looper nulls task after running it,
     * which is the signal runSyncTask polls for, and volatile makes that write visible to the
     * polling thread.
     */
    private class MTTaskObj {
        public volatile Runnable task = null;

        private MTTaskObj() {
        }
    }

    public MTThreadHandler() {
        m_Priority = 0;
    }

    public MTThreadHandler(int priority) {
        m_Priority = priority;
    }

    public void removeMessages(int what){
        // Reading the field once means a concurrent end() that nulls it cannot cause a null
        // dereference between the check and the call.
        Handler handler = m_MsgHandler;
        if(handler != null)
            handler.removeMessages(what);
    }

    public boolean sendEmptyMessage(int what){
        boolean ret = false;
        Handler handler = m_MsgHandler;
        if(handler != null)
            ret = handler.sendEmptyMessage(what);
        return  ret;
    }

    public boolean sendMessage(Message msg){
        boolean ret = false;
        Handler handler = m_MsgHandler;
        if(handler != null)
            ret = handler.sendMessage(msg);
        return  ret;
    }

    /**
     * Set a listener to handle messages that are not task messages.<p>
     *
     * @param l : event listener
     */
    public void setHandleMessageListener(MTThreadHandler.HandleMessageListener l) {
        m_OnListener = l;
    }

    /**
     * Static accessor that the anonymous Handler in run() uses to reach the listener of the owning
     * instance.
     */
    static MTThreadHandler.HandleMessageListener getHandleMessageListener(MTThreadHandler handler) {
        return handler.m_OnListener;
    }

    /**
     * Add a task to the task queue, and to be executed asynchronously.
     *
     * @param task : the Runnable
     */
    public int addTask(Runnable task) {
        Handler handler = m_MsgHandler;
        if(task != null && handler != null){
            // obtainMessage takes a pooled Message already targeted at this Handler.
            Message completeMessage = handler.obtainMessage();
            completeMessage.what = MSG_HANDLE_TASK;
            completeMessage.obj = task;
            handler.sendMessage(completeMessage);
            return 0;
        }
        // Also returned when the thread has not started or has ended, since the Handler is then
        // null.
        return -19;
    }

    /**
     * Starts this thread.
     */
    public int begin() {

        m_RunState = 3;
        super.start();

        int sleepCnt = 0;
        try {
            // wait running
            while (true) {
                // Waits up to about 500 ms in 1 ms steps. Because run() sets state 4 only after
                // assigning m_MsgHandler, a result of 0 means the Handler is ready.
                if (4 == m_RunState) {
                    break;
                }
                sleep(1);
                sleepCnt++;
                if(sleepCnt > 500){
                    MTLog.e(TAG,"wait running OverTime");
                    return -131073;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }

        return 0;
    }

    /**
     * Stops this thread.
     */
    public int end() {
        m_RunState = 6;  // exit

        if(m_MsgHandler != null){
            // Quitting the looper makes Looper.loop() in run() return, discarding pending
            // messages, so join() below can finish. Nulling the Handler makes later addTask and
            // runSyncTask calls return -19. end() must not run on this thread, since join() would
            // then wait on itself.
            m_MsgHandler.getLooper().quit();
            m_MsgHandler = null;
        }

        try {
            interrupt();
				    /* Blocking call */
            join();

        } catch (InterruptedException e) {
            // An interruption of the caller is only logged; end() still returns 0.
            e.printStackTrace();
        }

        return 0;
    }

    public Handler getHandler() {
        // Returns null until run() has reached the running state, even if m_MsgHandler is already
        // set.
        if(4 != m_RunState)
            return null;

        return m_MsgHandler;
    }

    /**
     * Get the running thread's ID.
     *
     * @return the thread ID
     */
    public int getThreadId() {
        return m_Tid;
    }

    public int queueEvent(Runnable task) {
        return addTask(task);
    }

    /**
     * Release the thread.
     */
    public void release() {

        // end() is skipped when it has already run.
        if (6 != m_RunState) {
            end();
        }
    }

    public int removeAllTask(){
        Handler handler = m_MsgHandler;
        if (handler != null)
            handler.removeCallbacksAndMessages (null);
        return 0;
    }

    public int removeTask(Runnable task) {
        if (task == null)
            return -19;

        Handler handler = m_MsgHandler;
        if (handler != null)
            handler.removeMessages(MSG_HANDLE_TASK, task);

        return 0;
    }

    /**
     * the method is thread run.
     */
    @Override
    public void run() {
        m_Tid = android.os.Process.myTid();

        // Must come before the Handler is built, because the no-argument Handler constructor binds
        // to the current thread's Looper and fails without one.
        Looper.prepare();

        m_MsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_HANDLE_TASK:
                        Runnable run = (Runnable) msg.obj;
                        if (run != null)
                            run.run();
                        break;
                    case MSG_HANDLE_ATASK:
                        MTTaskObj obj = (MTTaskObj) msg.obj;
                        if (obj != null) {
                            if (obj.task != null) {
                                obj.task.run();
                            }
                            // Cleared after running, which releases the caller polling in
                            // runSyncTask.
                            obj.task = null;
                        }
                        break;
                    default:
                        if (getHandleMessageListener(MTThreadHandler.this) != null)
                            getHandleMessageListener(MTThreadHandler.this).onHandleMessage(msg);
                        break;
                }
            }
        };

        android.os.Process.setThreadPriority(m_Priority);
        // Set last, so begin() and getHandler() see the assigned Handler once they read state 4.
        m_RunState = 4;

        // Blocks here, dispatching messages, until end() quits the looper.
        Looper.loop();
    }

    /**
     * Run a task synchronously; waits until the task has run or the thread ends.
     *
     * @param action     : the Runnable.
     * @return 0 successful; others is failed
     */
    public int runSyncTask(Runnable action) {
        Handler handler = m_MsgHandler;
        if (action == null || handler == null)
            return -19;

        MTTaskObj taskObj = new MTTaskObj();

        taskObj.task = action;

        Message completeMessage = handler.obtainMessage();
        completeMessage.what = MSG_HANDLE_ATASK;
        completeMessage.obj = taskObj;
        handler.sendMessage(completeMessage);

        try {
            // Stops waiting once the task has run, or when end() has set state 6; in that case 0
            // is still returned even though the task may never have run. A call from the looper
            // thread itself would never return, because the message cannot be handled while this
            // loop polls.
            while (m_RunState != 6 && taskObj.task != null) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }

        return 0;
    }
}
