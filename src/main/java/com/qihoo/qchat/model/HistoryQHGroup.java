package com.qihoo.qchat.model;

/**
 * A group together with the time its conversation last changed (the order of the recent-group
 * list).
 */
public class HistoryQHGroup {
    public QHGroup mQHGroup;
    public long orderTime;

    public HistoryQHGroup(QHGroup group, long orderTime) {
        this.mQHGroup = group;
        this.orderTime = orderTime;
    }
}
