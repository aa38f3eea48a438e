package com.bralefen.main;

import android.view.KeyEvent;
import android.widget.TextView;

/** Written for the build: the keyboard's action key on the live title closes the keyboard, as the living screen's does. */
final class EditorActionListener implements TextView.OnEditorActionListener {

    private final PrepareMainFragment fragment;

    EditorActionListener(PrepareMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.hideKeyboard();
        return true;
    }
}
