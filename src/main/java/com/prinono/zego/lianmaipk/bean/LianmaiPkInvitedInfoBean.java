package com.prinono.zego.lianmaipk.bean;

/**
 * A friend's PK invite as the invited anchor sees it: the inviter's avatar and name, the title and
 * description, the share of the loser's gift income that the winner takes (rewardPercent, empty
 * for none) and the invite's type (2 shows the tick box).
 */
public class LianmaiPkInvitedInfoBean {
    public String avatar;
    public String title;
    public String inviterName;
    public String description;
    public String rewardPercent;
    public int inviteType;
}
