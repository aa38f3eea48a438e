package com.bralefen.main;

import android.view.View;

/** The header's button: with a query typed it reloads the list for it, else it opens the input. */
class NoticeTitleClickListener implements View.OnClickListener {

	private final NoticeActivity activity;

	NoticeTitleClickListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.inputEdit != null && activity.inputEdit.getText().toString().trim().length() > 0) {
			activity.refreshList();
		} else {
			activity.focusInput();
		}
	}
}
