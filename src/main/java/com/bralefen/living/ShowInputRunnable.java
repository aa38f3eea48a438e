package com.bralefen.living;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Opens the keyboard on the live screen's comment box. */
final class ShowInputRunnable implements Runnable {

    private final LivingFragment fragment;

    ShowInputRunnable(LivingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.destroyed || fragment.editText == null) {
            return;
        }
        fragment.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.editText, 0);
    }
}
