package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The users around a party room's links, as the link list queries answer: those applying, those
 * linked (on the mic) and those living, each a page of users with the paging offset, whether more
 * follow and the total count.
 */
public class LinkUserListData extends BaseBean {

    public LinkUserListBean applies;
    public LinkUserListBean linking;
    public LinkUserListBean livings;

    public static class LinkUserListBean {
        public List<LinkUserItemBean> list;
        public String offset;
        public boolean more;
        public int total;
    }

    /**
     * One user of a list: the user, the link and live they belong to, the link status as the list
     * shows it (0 is a pending request) and whether the user is an actor.
     */
    public static class LinkUserItemBean {
        public String linkid;
        public String liveid;
        public int status;
        public AuchorBean user;
        public boolean actor;
    }
}
