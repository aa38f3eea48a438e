package com.bralefen.main.home.notice.dialog;

/** Shares the dialog's picture to the "weixin" platform (see {@link ShareImageClickListener}). */
class ShareWechatClickListener extends ShareImageClickListener {

    ShareWechatClickListener(DialogShareFragment fragment) {
        super(fragment, "weixin");
    }
}
