package com.bralefen.main.home.bean;

import com.bralefen.bean.AuchorBean;

/**
 * A person of the nearby people list: the user, whether they are live now (living 1, with the
 * live's id), online now (online 1) or when they were last active (lasttime, against the page's
 * time), how far away (distance, km), their age and their latest feed's text.
 */
public class NearbyPersonItemBean extends AuchorBean {
    public int living;
    public String liveid;
    public int online;
    public long lasttime;
    public double distance;
    public int age;
    public String latestfeed;

    public String getLatestfeed() {
        return latestfeed;
    }
}
