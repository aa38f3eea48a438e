package com.bralefen.login;

import android.text.Editable;
import android.text.TextWatcher;

/** Follows the code field: the code is kept on the screen, and login needs it and a valid number. */
class CodeInputWatcher implements TextWatcher {
	private final MobileLoginActivity activity;

	CodeInputWatcher(MobileLoginActivity activity) {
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
		String text = activity.readText(activity.codeInput);
		activity.code = text == null ? "" : text.trim();
		activity.setLoginEnabled(activity.code.length() > 0 && MobileInputWatcher.isPhoneNumber(activity.phone));
	}
}
