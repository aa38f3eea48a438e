/*
 * Holds process-wide preload state as static atomics: flags and counters that the zip loading
 * machine writes from its handler thread and that the getters expose. The counters cover failures,
 * pending units, high-priority progress, finished update runs and the highest client version seen.
 * postUpdateEvent publishes the current update count on the shared event bus as a
 * RecordUpdateCountsBean.
 */
package com.bralefen.virtualpreload;

import com.bralefen.manager.EventBusManager;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VirtualGlobal {

    public static AtomicBoolean running = new AtomicBoolean(false); //是否正在下载
    public static AtomicBoolean ready = new AtomicBoolean(true); //高优先级队列有数据时置为false
    public static AtomicInteger highPriorityFailCount =   new AtomicInteger(0); //记录高优先级下载失败数量
    /**
     * -1 means no count has been computed yet; processNext overwrites it once the loader starts
     * taking units.
     */
    public static AtomicInteger highPriorityPending =  new AtomicInteger(-1); ///记录高优先级队列还剩多少个等待下载
    public static AtomicInteger failCount =   new AtomicInteger(0); //记录下载失败数量
    /**
     * -1 means no count has been computed yet; loadBean overwrites it each time a unit is taken.
     */
    public static AtomicInteger pendingCount =  new AtomicInteger(-1); ///记录队列还剩多少个等待下载
    public static AtomicInteger updateCount =  new AtomicInteger(0); //记录有更新次数
    public static AtomicInteger maxVersion =  new AtomicInteger(0); //记录高优先级队列中的最大版本号
    public static boolean logEnable = true;
    public static volatile VirtualPreLoadBean preLoadBean;

    public static boolean isRunning() {
        return running.get();
    }

    public static int getMaxVersion() {
        return maxVersion.get();
    }
    public static int getUpdateCount() {
        return updateCount.get();
    }
    ///未处理完成的总数
    public static int getPendingCount() {
        return pendingCount.get();
    }

    /**
     * Sum of pending high-priority units and high-priority failures; for example, 2 pending and 1
     * failed give 3.
     */
    public static int getRemainingCount() {
        return highPriorityPending.get()+highPriorityFailCount.get() ;
    }

    public static boolean isLogEnabled() {
        return false;
    }




    /**
     * Event payload posted by postUpdateEvent, which always sets isUpdate to true.
     */
    public static class RecordUpdateCountsBean{
        public boolean isUpdate=false;
        public int recordUpdateCounts =0;
        public RecordUpdateCountsBean(boolean isUpdate, int recordUpdateCounts){
            this.isUpdate =isUpdate;
            this.recordUpdateCounts = recordUpdateCounts;
        }
    }

    ///发送当前记录的更新次数
    public static void postUpdateEvent() {
        int updateCounts =getUpdateCount();
        EventBusManager.getInstance().getBus().post(new RecordUpdateCountsBean(true,updateCounts));
    }


    public static void setRunning(boolean running) {
        VirtualGlobal.running.set(running);
    }

    public static void setMaxVersion(int maxVersion) {
        VirtualGlobal.maxVersion.set(maxVersion);
    }


    public static void setReady(boolean ready) {
        VirtualGlobal.ready.set(ready);
    }

    public static void setUpdateCount(int updateCount) {
        VirtualGlobal.updateCount.set(updateCount);
    }

    public static void setPendingCount(int pendingCount) {
        VirtualGlobal.pendingCount.set(pendingCount);
    }


    public static void setHighPriorityPending(int highPriorityPending) {
        VirtualGlobal.highPriorityPending.set(highPriorityPending);
    }

}
