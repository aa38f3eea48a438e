/*
 * Runs a polling loop on its own thread: each pass runs every queued Runnable in order, then
 * sleeps m_SleepTimeMS milliseconds. Queued tasks stay in the list and run again on every pass
 * until they are removed; only the task passed to runSyncTask is removed after its first run.
 * begin() starts the thread and waits for run() to mark it running, and end() stops it by flag,
 * interrupt and join. The task list is guarded by the object's own lock, which run() holds for a
 * whole pass.
 */
package com.welsatix.thread;

import com.welsatix.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread through Polling
 *
 */
public class MTThread extends Thread {
    private static final String TAG = "MTThread";

    int m_Priority = 0;	// thread priority
    int m_Tid = Integer.MIN_VALUE;

    /**
     * Set to 3 by begin(), 4 by run() and 6 by end(); begin() and release() read it to decide
     * whether to wait or to stop.
     */
    private volatile int m_RunState = 0;
    private boolean mIsQuit = false;

    private List<Runnable> m_RunTaskList = null;
    private volatile Runnable m_SyncTask = null;

    /**
     * Read on every pass, so a change takes effect at the next sleep.
     */
    private long m_SleepTimeMS = 1;	// default sleep millisecond


    /**
     * Constructor
     */
    public MTThread() {
        m_Priority = 0;
        m_RunTaskList = new ArrayList<Runnable>();
    }

    /**
     * Constructor
     *
     * @param priority thread priority
     */
    public MTThread(int priority) {
        m_Priority = priority;
        m_RunTaskList = new ArrayList<Runnable>();
    }

    /**
     * Add a task to this thread.
     *
     * @param task : the Runnable
     */
    public int addTask(Runnable task) {
        if (task == null)
            return -19;

        // Blocks while a pass is running, because run() holds the same lock during it.
        synchronized (this) {
            m_RunTaskList.add(task);
        }

        return 0;
    }

    /**
     * Starts this thread.
     */
    public int begin() {
        m_RunState = 3;
        super.start();

        int sleepCnt = 0;
        try {
            while (true) {
                // Polls every 1 ms; after more than 500 polls, about half a second, it gives up
                // with -131073, though the thread may still start later.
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
        try {
            m_RunState = 6;  // exit
            mIsQuit = true;

            // interrupt() breaks the loop's sleep so the loop exits at once; join() blocks until
            // run() returns, so end() must not be called from this thread.
            interrupt();
            join();

        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131075;
        }

        return 0;
    }

    public long getSleepTime() {
        return m_SleepTimeMS;
    }

    public int getThreadId() {
        return m_Tid;
    }

    public int queueEvent(Runnable task) {
        return addTask(task);
    }

    /**
     * Release this thread
     */
    public void release() {

        // Skips end() when it has already run.
        if (6 != m_RunState) {
            end();
        }

        if (m_RunTaskList != null) {
            // The list is null from here on, so the thread must not be given tasks again.
            m_RunTaskList.clear();
            m_RunTaskList = null;
        }
    }

    public int removeTask(Runnable task) {
        if (task == null)
            return -19;

        synchronized (this) {
            // Removes only the first equal entry, so a task added twice keeps running once per
            // pass.
            m_RunTaskList.remove(task);
        }

        return 0;
    }

    @Override
    public void run() {

        m_RunState = 4;
        // The platform thread id is only known once run() starts; before that, getThreadId()
        // returns Integer.MIN_VALUE.
        m_Tid = android.os.Process.myTid();


        //while loop
        while (true) {
            if (mIsQuit) {
                break;
            }


            synchronized (this) {

                for (int i = 0; i < m_RunTaskList.size(); i++) {

                    // Checked between tasks so end() does not wait for the rest of the pass.
                    if (mIsQuit)  // break immediately
                        break;

                    Runnable task = m_RunTaskList.get(i);
                    if (task != null) {
                        task.run();

                        if (m_SyncTask == task) // run finished , must remove now
                        {
                            // i-- keeps the index on the element that shifted into slot i, so it
                            // is not skipped this pass; clearing m_SyncTask releases the caller
                            // waiting in runSyncTask.
                            m_RunTaskList.remove(m_SyncTask);
                            m_SyncTask = null;
                            i--;
                        }
                    }
                }

            }

            // Priority is reapplied to the current thread on every pass.
            android.os.Process.setThreadPriority(this.m_Priority);

            try {
                sleep(m_SleepTimeMS);
            } catch (InterruptedException e) {
                MTLog.i(TAG,"InterruptedException end");
                e.printStackTrace();

                // An interrupt during sleep, as end() sends, ends the loop.
                break;
            }
        }
    }

    /**
     * Run a task asynchronously.
     *
     * @param action : the Runnable.
     * @return 0 successful; others is failed
     */
    public int runAsyncTask(Runnable action) {
        return addTask(action);
    }

    public int runSyncTask(Runnable action) {
        if (action == null)
            return -19;

        synchronized (this) {
            // There is a single sync-task slot; the caller then polls every 1 ms until run()
            // clears the slot after running the task.
            m_SyncTask = action;
            m_RunTaskList.add(m_SyncTask);
        }

        try {
            // Returns only after the loop has run the task. A call from inside a task on this
            // thread would never return, since the loop cannot go on while this waits.
            while (null != m_SyncTask) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }

        return 0;
    }

    public void setSleepTime(long sleeptime) {
        m_SleepTimeMS = sleeptime;
    }

}
