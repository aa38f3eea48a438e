package com.bralefen.login;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the nickname typed on the nickname step. */
class SignatureTextWatcher implements TextWatcher {
	private final ModifyNickFragment fragment;

	SignatureTextWatcher(ModifyNickFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.nickText = s == null ? "" : s.toString().trim();
	}
}
