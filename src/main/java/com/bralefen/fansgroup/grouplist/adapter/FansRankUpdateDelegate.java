package com.bralefen.fansgroup.grouplist.adapter;

import com.bralefen.user.bean.UserBean;

/**
 * A rank adapter that shows follow buttons: told of a follow (the follow event of the user)
 * so that the rows of that anchor show it.
 */
public interface FansRankUpdateDelegate {
    void markFollowed(UserBean user);
}
