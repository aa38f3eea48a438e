package com.bralefen.sunshine.bean;

/** Posted when a moment's rank is shown: the moment's place and its author. */
public class SunMomentRankEventBean {
    public int rank;
    public String uid;
}
