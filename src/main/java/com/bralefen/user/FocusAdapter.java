package com.bralefen.user;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * The rows of the follows list: the same rows as the fans list, so a tap on "following" unfollows
 * the user (and on "follow" follows again).
 */
class FocusAdapter extends FansAdapter {

	FocusAdapter(Context context, List<FocusItem> items, Handler handler) {
		super(context, items, handler);
	}
}
