package com.bralefen.checkin.bean;

import java.util.List;

/**
 * The user's check-in state: days checked in this cycle (cycledays) and in all (totaldays), days
 * until the lucky gift (luckygiftday), whether today is done (today), whether today's gift bag is
 * opened (openGift) and the check-in time in seconds (time), with the cycle's days (rewardlist).
 */
public class CheckinData {
    public int cycledays;
    public boolean today;
    public int totaldays;
    public int luckygiftday;
    public String text;
    public boolean openGift;
    public int time;
    public List<CheckinItemBean> rewardlist;
}
