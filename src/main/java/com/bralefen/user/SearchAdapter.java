package com.bralefen.user;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/** The rows of the user search: the same rows as the fans list, with a follow button per user. */
class SearchAdapter extends FansAdapter {

	SearchAdapter(Context context, Handler handler, List<FocusItem> items) {
		super(context, items, handler);
	}
}
