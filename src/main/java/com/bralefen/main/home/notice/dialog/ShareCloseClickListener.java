package com.bralefen.main.home.notice.dialog;

import android.view.View;

/** The close button of the share dialog. */
class ShareCloseClickListener implements View.OnClickListener {

    private final DialogShareFragment fragment;

    ShareCloseClickListener(DialogShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
