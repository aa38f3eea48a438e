package com.bralefen.fansgroup.rank;

import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.beanv2.MineMemberInfo;
import com.bralefen.ranklist.bean.RankGiftItemBean;

/**
 * One row of a fans-group rank: a member of a group (user, membership and score) or a group
 * (club, score); isFollowed tells whether the viewer follows the group's anchor.
 */
public class RankClubItemBean extends RankGiftItemBean {
    public ClubInfo club;
    public MineMemberInfo mine;
    public boolean isFollowed;

    public RankClubItemBean() {
    }

    /** A row that only holds an id, as the tips row above a rank does. */
    public RankClubItemBean(String uid) {
        this.uid = uid;
    }

    /** The name of the group the label shows, or null without a club. */
    public String getLabelName() {
        return club == null ? null : club.club_name;
    }

    /** Whether the member is a super member of the group. */
    public boolean isVip() {
        return mine != null && mine.isSuper();
    }
}
