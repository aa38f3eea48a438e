package com.bralefen.fansgroup.rank;

import com.bralefen.fansgroup.beanv2.MineMemberInfo;

/** The viewer's own place in a group's rank: joined is 1 when the viewer is a member. */
public class MyRankClubBean {
    public int joined;
    public MineMemberInfo mine;
}
