package com.bralefen.living;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's done key on the prepare screen's title closes the keyboard. */
final class EditorActionListener implements TextView.OnEditorActionListener {

    private final PrepareFragment fragment;

    EditorActionListener(PrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.hideKeyboard();
        return true;
    }
}
