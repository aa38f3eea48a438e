package com.bralefen.knightgroup.bean;

import com.lidroid.xutils.BaseBean;

/** The user's knight group: clubInfo is null when the user belongs to none. */
public class KnightGroupMyClubInfo extends BaseBean {
    public ClubInfo clubInfo;

    /** The group the user belongs to. */
    public static class ClubInfo {
        public int clubId;
    }
}
