package com.prinono.zego.bean;

import com.lidroid.xutils.BaseBean;

/**
 * Answer of the send-comment request: the envelope (errno, errmsg, the raw data text) and, for a
 * fly comment refused as too early, how long to wait before the next one.
 */
public class CommentBean extends BaseBean {

    public int waittime;
}
