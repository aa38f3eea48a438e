/*
 * Member list result with counters, my and colonel entries and club; it adds no parcel code of its
 * own.
 */
package com.bralefen.fansgroup.bean;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class FansMemberListBean extends BaseBean {
    public boolean more;
    public int offset;
    public int total;
    public MemberInfo my;
    public MemberInfo colonel;
    public ArrayList<MemberInfo> list;
    public ClubInfo club;
}
