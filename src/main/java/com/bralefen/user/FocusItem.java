package com.bralefen.user;

import com.bralefen.main.me.UserBean;

/**
 * A row of the user lists (blacklist, fans, follows, search): type 0 = the list is being loaded,
 * 1 = the list is empty, 2 = loading failed, 3 = a user (user is set).
 */
public class FocusItem {

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_LOADING = 2;
	public static final int TYPE_USER = 3;

	public int type;
	public UserBean user;

	public FocusItem(int type) {
		this.type = type;
	}

	public FocusItem(int type, UserBean user) {
		this.type = type;
		this.user = user;
	}
}
