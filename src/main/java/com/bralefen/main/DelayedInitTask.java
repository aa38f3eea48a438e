package com.bralefen.main;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Written for the build: once the old panel is laid out, its title box takes the focus and the keyboard opens, as the living screen's prepare page does. */
final class DelayedInitTask implements Runnable {

    private final PrepareMainFragmentOld fragment;

    DelayedInitTask(PrepareMainFragmentOld fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.destroyed || fragment.editText == null || fragment.getActivity() == null) {
            return;
        }
        fragment.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragment.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.editText, 0);
    }
}
