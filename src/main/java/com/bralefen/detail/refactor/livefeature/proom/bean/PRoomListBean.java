package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.feed.PRoomBean;

import java.util.List;

/**
 * A party room's mic list as the room's list dialog shows it: the room ({@code prinfo}), the
 * signed-in user's mic state ({@code status}: 0 may apply, 1 queued, 2 on the mic, 3 locked,
 * 4 queue full, 5 forbidden) and the users on the mic and in the queue, the mic first.
 */
public class PRoomListBean {
    public int status;
    public PRoomBean prinfo;
    public List<PRoomAuthorBean> list;
}
