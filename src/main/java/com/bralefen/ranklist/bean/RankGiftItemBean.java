package com.bralefen.ranklist.bean;

import com.bralefen.bean.AuchorBean;

/**
 * One entry of a gift (contribution) rank: the giver's id and profile, the amount given, and
 * whether the giver chose to stay hidden ({@code is_hide} 1).
 */
public class RankGiftItemBean {
    public String uid;
    public AuchorBean user;
    public long score;
    public int is_hide;
}
