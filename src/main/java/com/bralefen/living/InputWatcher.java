package com.bralefen.living;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** The send button takes a tap only while there is text to send. */
final class InputWatcher implements TextWatcher {

    private final LivingFragment fragment;

    InputWatcher(LivingFragment fragment) {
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
        if (fragment.sendLayout != null) {
            fragment.sendLayout.setEnabled(!TextUtils.isEmpty(s));
        }
    }
}
