package com.bralefen.profile.watchhistory.helper;

/** One dynamic the signed-in user has watched: the dynamic's relate id and when it was watched (ms). */
public class WatchedDynamicBean {
    public String relateid;
    public long time;
}
