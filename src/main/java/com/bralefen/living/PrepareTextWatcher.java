package com.bralefen.living;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** Once the live has a title, the prepare screen offers its start button. */
final class PrepareTextWatcher implements TextWatcher {

    private final PrepareFragment fragment;

    PrepareTextWatcher(PrepareFragment fragment) {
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
        if (!TextUtils.isEmpty(s.toString().trim())) {
            fragment.showLiveButtons();
        }
    }
}
