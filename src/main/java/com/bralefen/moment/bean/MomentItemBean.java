package com.bralefen.moment.bean;

/**
 * One moment (a short video of the author) as the finish page lists it: its video id, cover
 * image and duration in seconds.
 */
public class MomentItemBean {
    public String videoid;
    public String cover;
    public long duration;
}
