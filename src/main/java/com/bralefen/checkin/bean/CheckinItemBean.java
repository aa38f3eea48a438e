package com.bralefen.checkin.bean;

import java.io.Serializable;
import java.util.List;

/** One day of the check-in cycle: its number, whether it holds a gift bag, and its rewards. */
public class CheckinItemBean implements Serializable {
    public int day;
    public boolean giftbag;
    public List<CheckinRewardBean> reward;
}
