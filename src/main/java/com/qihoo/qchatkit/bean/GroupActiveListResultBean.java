package com.qihoo.qchatkit.bean;

/**
 * The group activity answer that GroupActiveMarkActivity lists: the most active member (first),
 * the members of each activity level (active_4 most active down to active_1) and those who have
 * not spoken for three days, a week or a month.
 */
public class GroupActiveListResultBean {

    public GroupActiveListBean first;
    public GroupActiveListBean active_4;
    public GroupActiveListBean active_3;
    public GroupActiveListBean active_2;
    public GroupActiveListBean active_1;
    public GroupActiveListBean not_send_three_days;
    public GroupActiveListBean not_send_a_week;
    public GroupActiveListBean not_send_a_month;
}
