/*
 * Wraps a java.util.concurrent executor chosen by a type code, and keeps the Future of each
 * submitted Runnable so tasks can be cancelled one at a time or all together. Calls go in this
 * order: construct, then init() to build the executor and the future map, then submit(). stop()
 * cancels everything and shuts the executor down, and init() may be called again afterwards. On a
 * scheduled executor each task repeats at a fixed rate, using the nanosecond delay and period set
 * beforehand; on any other executor it runs once. Most methods return 0, or -21 when the executor,
 * map or task is missing.
 */
package com.welsatix.thread;

import com.welsatix.utils.MTLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MTExecutor {
    private static final String TAG = "MTExecutor";

    public static final int EXECUTOR_TYPE_NONE = 0;
    public static final int EXECUTOR_TYPE_CACHED = 1;
    public static final int EXECUTOR_TYPE_FIXED = 2;
    public static final int EXECUTOR_TYPE_SCHEDULED = 3;
    public static final int EXECUTOR_TYPE_WORKSTEALING = 4;
    /**
     * Used as a nanosecond timeout in stop(); 2,000,000,000 still fits in an int.
     */
    public static final int EXECUTOR_STOP_MAX_TIME = 2*1000*1000*1000;  // 2 seconds
    private int m_Type = 0;

    private ExecutorService m_TaskExecutor = null;
    /**
     * Keyed by the Runnable itself, so submitting the same task again replaces its earlier Future,
     * and only the latest one can be cancelled through unScheduleTask.
     */
    private Map<Runnable, Future> m_SchedulerFutures = null;
    private int m_ThreadCnt = 1;
    /**
     * Both the delay and the period are in nanoseconds and are read only by submit() on a
     * scheduled executor; the default period of 1,000,000 ns is 1 ms.
     */
    private long m_InitialDelay = 0;
    private long m_TaskPeriod = 1000*1000;   // default 1 msecond


    /**
     * Only counts 1 through 7 are kept; 0, negatives, or 8 and above leave m_ThreadCnt at 1, which
     * init() turns into a single-thread executor.
     */
    public MTExecutor(int schedulerType, int threadCnt) {

        m_Type = schedulerType;

        // set max thread num to 8
        if (threadCnt > 0 && threadCnt < 8)
            m_ThreadCnt = threadCnt;

    }

    public int init() {
        try {
            // Creates the executor only when none exists, so a second init() keeps the current
            // one, while init() after stop() builds a fresh one.
            if (m_TaskExecutor == null) {
                switch (m_Type) {
                    case EXECUTOR_TYPE_CACHED:
                    // NONE falls through to the cached pool, whose thread count grows with demand
                    // and ignores m_ThreadCnt.
                    case EXECUTOR_TYPE_NONE:
                        m_TaskExecutor = Executors.newCachedThreadPool();
                        break;

                    case EXECUTOR_TYPE_FIXED:
                        if (m_ThreadCnt <= 1)
                            m_TaskExecutor = Executors.newSingleThreadExecutor();
                        else
                            m_TaskExecutor = Executors.newFixedThreadPool(m_ThreadCnt);
                        break;
                    case EXECUTOR_TYPE_SCHEDULED:
                        if (m_ThreadCnt <= 1)
                            m_TaskExecutor = Executors.newSingleThreadScheduledExecutor();
                        else
                            m_TaskExecutor = Executors.newScheduledThreadPool(m_ThreadCnt);

                        break;
                    // EXECUTOR_TYPE_WORKSTEALING and any unknown code land here. The exception is
                    // caught below before the map is created, so the executor and the map both
                    // stay null and later submit() calls return -21.
                    default:
                        throw new IllegalArgumentException("MTExecutor init: parameters not supported by hardware");
                }
            }

            if (m_SchedulerFutures == null)
                m_SchedulerFutures = new HashMap<Runnable, Future>();

        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG,"init error");
        }
        // Returns 0 even when setup failed, so callers cannot tell from the result.
        return 0;
    }

    public int release() {
        stop();
        // With the map dropped, a later init() must recreate it before submit() can record
        // futures.
        m_SchedulerFutures = null;
        return 0;
    }

    public int setInitialDelay(long initialDelay) {
        m_InitialDelay = initialDelay;
        return 0;
    }

    /**
     * Like the initial delay, the period only affects later submits; scheduleAtFixedRate rejects a
     * period of zero or less.
     */
    public int setTaskPeriod(long taskPeriod) {
        m_TaskPeriod = taskPeriod;
        return 0;
    }

    public int stop() {
        // Cancels the tracked futures first so repeating tasks stop before the executor is shut
        // down.
        unScheduleAllTask();
        if (m_TaskExecutor != null) {
            // shutdownNow interrupts running workers and returns queued tasks that never started;
            // they are only counted in the log.
            List<Runnable> runnables = m_TaskExecutor.shutdownNow();
            MTLog.i(TAG,"stop: runable size:" + runnables.size());

            try {
                // Waits at most 2 s for workers to finish; on timeout or interruption the executor
                // is still dropped, so init() can build a new one.
                if(!m_TaskExecutor.awaitTermination((long)EXECUTOR_STOP_MAX_TIME, TimeUnit.NANOSECONDS)) {
                    MTLog.e(TAG,"clear: failed");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            m_TaskExecutor = null;
        }
        return 0;
    }

    public int submit(Runnable task) {
        if (m_TaskExecutor != null && task != null) {
            MTLog.i(TAG, "submit entry");
            // only a scheduled executor can run the task periodically
            if (m_TaskExecutor instanceof ScheduledExecutorService) {
                // With the defaults, a task first runs at once (delay 0) and then every 1 ms. Its
                // future is kept so it can be cancelled, because a periodic task never finishes by
                // itself.
                ScheduledFuture schedulerFuture = ((ScheduledExecutorService)m_TaskExecutor).scheduleAtFixedRate(task, m_InitialDelay, m_TaskPeriod, TimeUnit.NANOSECONDS);
                m_SchedulerFutures.put(task, schedulerFuture);
            }else{
                // Prunes the futures of tasks that have already finished, so the map does not keep
                // every one-shot task ever submitted.
                Iterator<Future> doneIterator = m_SchedulerFutures.values().iterator();
                while (doneIterator.hasNext()) {
                    if (doneIterator.next().isDone())
                        doneIterator.remove();
                }
                Future taskFuture = m_TaskExecutor.submit(task);
                m_SchedulerFutures.put(task, taskFuture);
            }

            return 0;
        } else {
            return -21;
        }
    }

    public int unScheduleAllTask() {
        if (m_SchedulerFutures == null)
            return -21;

        MTLog.i(TAG,"unScheduleAllTask entry, task size:" + m_SchedulerFutures.size());
        Iterator mapIterator = m_SchedulerFutures.entrySet().iterator();

        while(mapIterator.hasNext()) {
            Entry entry = (Entry)mapIterator.next();

            Future schedulerFuture = (Future)entry.getValue();
            if (schedulerFuture != null) {
                // cancel(true) also interrupts a task that is running. It returns false for a
                // future that already finished, so a logged failure can simply mean the task was
                // done.
                boolean cancel = schedulerFuture.cancel(true);
                if (!cancel){
                    MTLog.e(TAG,"unScheduleTask failed");
                }
            }
        }

        // The map is emptied even where cancel failed.
        m_SchedulerFutures.clear();
        return 0;
    }

    public int unScheduleTask(Runnable task) {
        if (m_SchedulerFutures == null)
            return -21;

        MTLog.i(TAG,"unScheduleTask entry");

        Future schedulerFuture = (Future)m_SchedulerFutures.get(task);
        // Unknown tasks, or one-shot tasks pruned after finishing, yield -21.
        if (schedulerFuture == null)
            return -21;

        boolean cancel = schedulerFuture.cancel(true);
        if (!cancel){
            MTLog.e(TAG,"unScheduleTask failed");
        }

        m_SchedulerFutures.remove(task);

        return 0;
    }

}
