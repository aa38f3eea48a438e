package com.bralefen.fansgroup.bean;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * One page of the clubs the user has joined: the clubs, whether more follow and the offset of the
 * next page. The answer's server time (BaseBean.time) dates the memberships' expiry.
 */
public class MyJoinedClubListData extends BaseBean {
    public ArrayList<MyJoinedClubInfo> list;
    public boolean more;
    public int offset;
}
