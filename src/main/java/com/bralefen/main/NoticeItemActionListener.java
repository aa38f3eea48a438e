package com.bralefen.main;

/** A long press on a notice opens the input to answer it. */
class NoticeItemActionListener implements NoticeAdapter.OnItemActionListener {

	private final NoticeActivity activity;

	NoticeItemActionListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemAction(int position, Object item) {
		activity.focusInput();
	}
}
