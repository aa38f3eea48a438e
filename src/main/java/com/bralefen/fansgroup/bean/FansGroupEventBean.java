package com.bralefen.fansgroup.bean;

/**
 * Posted on the event bus when a fans group changed: type says what happened (the screens react to
 * 1, a changed name, and to the other kinds they know; 3 is a join, 4 leaving the members list)
 * and mClubInfo is the group as it is now.
 */
public class FansGroupEventBean {
    public int type;
    public ClubInfo mClubInfo;

    public FansGroupEventBean(int type) {
        this.type = type;
    }
}
