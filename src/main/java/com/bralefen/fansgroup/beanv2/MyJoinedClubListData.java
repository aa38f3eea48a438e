package com.bralefen.fansgroup.beanv2;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * One page of the clubs the user has joined (v2): the clubs, whether more follow, the offset of
 * the next page, and whether any of the user's memberships has expired.
 */
public class MyJoinedClubListData extends BaseBean {
    public ArrayList<MyJoinedClubInfo> list;
    public boolean more;
    public int offset;
    public boolean is_have_expired;
}
