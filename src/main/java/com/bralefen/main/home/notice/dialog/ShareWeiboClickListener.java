package com.bralefen.main.home.notice.dialog;

/** Shares the dialog's picture to the "weibo" platform (see {@link ShareImageClickListener}). */
class ShareWeiboClickListener extends ShareImageClickListener {

    ShareWeiboClickListener(DialogShareFragment fragment) {
        super(fragment, "weibo");
    }
}
