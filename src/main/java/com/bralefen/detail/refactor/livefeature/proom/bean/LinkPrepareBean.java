package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The answer to the link (mic) prepare query of a party room: whether this user has already
 * applied (and on which link), and how many users are waiting. errno and data are the answer's
 * envelope; an answer counts only with errno 0 and data present.
 */
public class LinkPrepareBean extends BaseBean {

    public boolean applied;
    public String linkid;
    public int num;
}
