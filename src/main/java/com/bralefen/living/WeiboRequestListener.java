package com.bralefen.living;

/** The living screen's listener of Weibo share requests; the screen sends none. */
final class WeiboRequestListener implements com.sina.weibo.sdk.net.i {

    private final LivingActivity activity;

    WeiboRequestListener(LivingActivity activity) {
        this.activity = activity;
    }
}
