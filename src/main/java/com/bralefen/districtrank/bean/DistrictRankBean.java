package com.bralefen.districtrank.bean;

import com.lidroid.xutils.BaseBean;

/**
 * One anchor's row of a district ranking; as the answer of the own-rank request it also carries
 * the user's place (myRank), the score still missing to the next place (lessScore) and whether the
 * user has a location at all.
 */
public class DistrictRankBean extends BaseBean {
    public String uid;
    public String nickname;
    public String avatar;
    public boolean living;
    public String followers;
    public int authorlevel;
    public long authorexp;
    public String text;
    public int myRank;
    public long lessScore;
    public boolean hasLocation;
}
