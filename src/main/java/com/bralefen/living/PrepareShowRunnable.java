package com.bralefen.living;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Opens the keyboard on the prepare screen's title. */
final class PrepareShowRunnable implements Runnable {

    private final PrepareFragment fragment;

    PrepareShowRunnable(PrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.editText == null || fragment.getActivity() == null) {
            return;
        }
        fragment.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.editText, 0);
    }
}
