package com.bralefen.main.home.notice.dialog;

import android.content.Context;
import android.view.View;

/**
 * Shares the picture of the picture share dialog to WeChat (a chat), then closes the dialog.
 */
class PicWechatClickListener implements View.OnClickListener {

    private final DialogSharePicFragment fragment;
    private final Context context;

    PicWechatClickListener(DialogSharePicFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        fragment.shareBitmapToWeChat(context, fragment.fid, fragment.contents, fragment.bitmapPath, false);
        fragment.dismiss();
    }
}
