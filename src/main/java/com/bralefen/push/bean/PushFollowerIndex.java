package com.bralefen.push.bean;

/**
 * One row of the index of stored follower pushes: the table that holds them, how many there are
 * and how many are unread, the time span they cover and whether the table has the old layout.
 */
public class PushFollowerIndex {

    public String tableName;
    public int count;
    public int unreadCount;
    public long startTime;
    public long endTime;
    public int isOldData;
}
