package com.bralefen.knightgroup.bean;

import com.lidroid.xutils.BaseBean;

/** The user's knight group: clubInfo is null when the user belongs to none. */
public class KnightGroupMyClubInfo extends BaseBean {
    public ClubInfo clubInfo;

    /** The group the user belongs to. */
    public static class ClubInfo {
        public int clubId;
        public String clubName;
        /** The level badge's icon and its colour (#RRGGBB), as the group lists carry them. */
        public String levelIcon;
        public String levelIconColor;
    }
}
