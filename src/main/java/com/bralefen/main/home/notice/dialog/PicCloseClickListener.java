package com.bralefen.main.home.notice.dialog;

import android.view.View;

/** The close button of the picture share dialog. */
class PicCloseClickListener implements View.OnClickListener {

    private final DialogSharePicFragment fragment;

    PicCloseClickListener(DialogSharePicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
