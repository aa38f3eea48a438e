package com.bralefen.main;

import android.view.KeyEvent;
import android.widget.TextView;

/** Written for the build: the keyboard's action key on the old panel's title closes the keyboard. */
final class OldEditorActionListener implements TextView.OnEditorActionListener {

    private final PrepareMainFragmentOld fragment;

    OldEditorActionListener(PrepareMainFragmentOld fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.hideKeyboard();
        return true;
    }
}
