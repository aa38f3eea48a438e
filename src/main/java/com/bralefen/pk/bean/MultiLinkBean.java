package com.bralefen.pk.bean;

import java.util.List;

/**
 * The members of a multi-link room as its sync data (and the H5 page) give them: the link room's
 * id and one MemberBean per anchor on a seat. Parsed by name through JSONUtils.
 */
public class MultiLinkBean {

    /** The link room; empty for a link the H5 page describes. */
    public String link_room_id;

    public List<MemberBean> members;

    /** Whether any anchor is on a seat. */
    public boolean hasUser() {
        return members != null && !members.isEmpty();
    }

    @Override
    public String toString() {
        return "MultiLinkBean{link_room_id=" + link_room_id + ", members=" + members + "}";
    }
}
