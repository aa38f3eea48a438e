package com.bralefen.fansgroup.beanv2;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * One page of a club's member list (v2): the viewer's own membership, the colonel (leader), the
 * members of the page, the club, and the paging state (more, offset of the next page, total).
 */
public class FansMemberListBean extends BaseBean {
    public boolean more;
    public int offset;
    public int total;
    public MemberInfo my;
    public MemberInfo colonel;
    public ArrayList<MemberInfo> list;
    public ClubInfo club;
}
