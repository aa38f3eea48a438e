package com.bralefen.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Follows the phone field: the number is kept on the screen, the code button is ready for an
 * 11-digit number, and login needs that number and a code.
 */
class MobileInputWatcher implements TextWatcher {
	private final MobileLoginActivity activity;

	MobileInputWatcher(MobileLoginActivity activity) {
		this.activity = activity;
	}

	static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = activity.readText(activity.mobileInput);
		activity.phone = text == null ? "" : text.trim();
		boolean valid = isPhoneNumber(activity.phone);
		activity.setCodeButtonEnabled(valid);
		activity.setLoginEnabled(valid && activity.code.length() > 0);
	}
}
