package com.qihoo.qchatkit.bean;

/**
 * The answer to a request to join a group: join_check 2 means the user is in, 1 that the request
 * waits for a manager's approval.
 */
public class GroupJoinResultBean {

    public int join_check;
}
