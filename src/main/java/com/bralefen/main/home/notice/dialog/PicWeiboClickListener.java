package com.bralefen.main.home.notice.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralefen.wxapi.WBShareActivity;

/**
 * Shares the picture of the picture share dialog to Weibo: WBShareActivity posts the dialog's
 * contents with the picture file, then the dialog closes.
 */
class PicWeiboClickListener implements View.OnClickListener {

    private final DialogSharePicFragment fragment;
    private final Context context;

    PicWeiboClickListener(DialogSharePicFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("content", fragment.contents);
        intent.putExtra("bitmapPath", fragment.bitmapPath);
        context.startActivity(intent);
        fragment.dismiss();
    }
}
