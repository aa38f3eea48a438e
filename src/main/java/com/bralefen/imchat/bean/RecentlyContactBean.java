package com.bralefen.imchat.bean;

/**
 * One row of the recent-conversation table (RecentlyContactBean): the same columns as a
 * ContactBean, kept per owner for the conversations shown in the message list.
 */
public class RecentlyContactBean extends ContactBean {

    public RecentlyContactBean() {
        super();
    }
}
