package com.bralefen.main.home.notice.dialog;

/** Shares the dialog's picture to the "circle" platform (see {@link ShareImageClickListener}). */
class ShareCircleClickListener extends ShareImageClickListener {

    ShareCircleClickListener(DialogShareFragment fragment) {
        super(fragment, "circle");
    }
}
