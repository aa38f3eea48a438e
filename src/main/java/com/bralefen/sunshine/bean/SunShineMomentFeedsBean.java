package com.bralefen.sunshine.bean;

import com.bralefen.bean.AuchorBean;

/** The moment whose rank is shown: its place (0 or less: not ranked), sunshine, gap to the place above, views, author. */
public class SunShineMomentFeedsBean {
    public int pos;
    public long score;
    public long gap_score;
    public int watches;
    public AuchorBean user;
}
