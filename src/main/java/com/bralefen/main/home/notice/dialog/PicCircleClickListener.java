package com.bralefen.main.home.notice.dialog;

import android.content.Context;
import android.view.View;

/**
 * Shares the picture of the picture share dialog to WeChat (moments), then closes the dialog.
 */
class PicCircleClickListener implements View.OnClickListener {

    private final DialogSharePicFragment fragment;
    private final Context context;

    PicCircleClickListener(DialogSharePicFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        fragment.shareBitmapToWeChat(context, fragment.fid, fragment.contents, fragment.bitmapPath, true);
        fragment.dismiss();
    }
}
