package com.bralefen.views.recyclerview;

import com.bralefen.bean.AuchorBean;

import java.util.List;

/**
 * Reorders or trims a room's user list in place before it is shown; fromType names the list
 * (32: the guard sofa's).
 */
public interface UserListFilter {
    void filter(int fromType, List<AuchorBean> list);
}
