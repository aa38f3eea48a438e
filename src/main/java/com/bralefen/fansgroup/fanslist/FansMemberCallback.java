package com.bralefen.fansgroup.fanslist;

/** What a member's action sheet asks of the members list: the group leader's and the kick requests. */
public interface FansMemberCallback {
    void onCancelLeader(String clubId, String uid);

    void onSetLeader(String clubId, String uid, String level);

    void onKickMember(String clubId, String uid, String level);
}
