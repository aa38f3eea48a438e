package com.bralefen.login;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Puts the focus in the phone field and opens the keyboard for it. */
class DelayedFocusTask implements Runnable {
	private final MobileLoginActivity activity;

	DelayedFocusTask(MobileLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		activity.mobileInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.mobileInput, InputMethodManager.SHOW_IMPLICIT);
	}
}
