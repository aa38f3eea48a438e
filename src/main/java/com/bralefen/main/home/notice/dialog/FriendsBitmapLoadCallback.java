package com.bralefen.main.home.notice.dialog;

import android.app.Activity;

/** As {@link MomentsBitmapLoadCallback}, for a share to a WeChat chat. */
class FriendsBitmapLoadCallback extends MomentsBitmapLoadCallback {

    FriendsBitmapLoadCallback(DialogShareFragment fragment, Activity activity, String imgUrl, String title, String page) {
        super(fragment, activity, imgUrl, title, page, false);
    }
}
