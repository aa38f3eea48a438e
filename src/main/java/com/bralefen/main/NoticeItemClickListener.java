package com.bralefen.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a notice row. The list's own header rows (pull header, input header) come first, so the
 * position is shifted to the adapter's index; taps on headers and the footer are ignored.
 */
class NoticeItemClickListener implements AdapterView.OnItemClickListener {

	private final NoticeActivity activity;

	NoticeItemClickListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - activity.listView.getHeaderViewsCount();
		if (activity.adapter == null || index < 0 || index >= activity.adapter.getCount()) {
			return;
		}
		activity.focusInput();
	}
}
