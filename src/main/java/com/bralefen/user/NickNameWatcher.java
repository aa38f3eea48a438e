package com.bralefen.user;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a nickname being typed to at most MAX_LENGTH characters: what is typed beyond is cut off.
 */
public class NickNameWatcher implements TextWatcher {

	public static final int MAX_LENGTH = 12;

	private final Activity activity;

	public NickNameWatcher(Activity activity) {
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
		if (s.length() > MAX_LENGTH) {
			s.delete(MAX_LENGTH, s.length());
		}
	}
}
