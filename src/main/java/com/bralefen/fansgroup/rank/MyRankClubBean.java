package com.bralefen.fansgroup.rank;


/**
 * The viewer's own place in a group's rank: a rank row of the viewer (user, club, membership,
 * score) with its position pos; joined is 1 when the viewer is a member.
 */
public class MyRankClubBean extends RankClubItemBean {
    public int joined;
    public int pos;
}
