package com.bralefen.main;

import android.text.Editable;
import android.text.TextWatcher;

/** Enables the header's search button only while the input holds text other than blanks. */
class NoticeTextWatcher implements TextWatcher {

	private final NoticeActivity activity;

	NoticeTextWatcher(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.titleView != null) {
			activity.titleView.setEnabled(s.toString().trim().length() > 0);
		}
	}
}
