/*
 * Event carrying how many zip units still wait, unstarted, in both queues.
 */
package com.bralefen.virtualpreload.preload;

/**
 * 通知队列中剩余未下载的zip数量
 *
 */
public class EventBusUnLoadZipNotifyBean {



    public EventBusUnLoadZipNotifyBean( int unLoadCounts ) {
        this.unLoadCounts = unLoadCounts;
    }

    public int unLoadCounts=0;

}
