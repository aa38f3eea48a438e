package com.bralefen.main.home.bean;

import com.bralefen.bean.AuchorBean;

/**
 * A person of the nearby people list: the user (with the user's living, online, lasttime and
 * distance, in km), the id of the live they are in, their age and their latest feed's text.
 */
public class NearbyPersonItemBean extends AuchorBean {
    public String liveid;
    public int age;
    public String latestfeed;

    public String getLatestfeed() {
        return latestfeed;
    }
}
