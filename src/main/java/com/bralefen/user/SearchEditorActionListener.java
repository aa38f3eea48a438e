package com.bralefen.user;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Starts a search with the typed keyword when the keyboard's search (or enter) key is pressed. */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	private final ActivitySearch activity;

	SearchEditorActionListener(ActivitySearch activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
		String keyword = v.getText() == null ? "" : v.getText().toString().trim();
		if (keyword.isEmpty()) return true;
		activity.keyword = keyword;
		activity.doSearch();
		return true;
	}
}
