package com.bralefen.sunshine.bean;

import com.bralefen.bean.AuchorBean;

/** A user on a moment's sunshine rank: the sunshine given and the user's views. */
public class SunShineMomentItemRankBean {
    public String uid;
    public long score;
    public int watches;
    public AuchorBean user;
}
