package com.bralefen.fansgroup.rank;

import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.beanv2.MineMemberInfo;

/**
 * One row of a fans-group rank: a member of a group (user, membership and score) or a group
 * (club, score); isFollowed tells whether the viewer follows the group's anchor.
 */
public class RankClubItemBean {
    public String uid;
    public long score;
    public AuchorBean user;
    public ClubInfo club;
    public MineMemberInfo mine;
    public boolean isFollowed;

    /** The name of the group the label shows, or null without a club. */
    public String getLabelName() {
        return club == null ? null : club.club_name;
    }

    /** Whether the member is a super member of the group. */
    public boolean isVip() {
        return mine != null && mine.isSuper();
    }
}
