package com.bralefen.main.home.notice.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;

/**
 * Shares the dialog's picture to one platform. The text is the dialog's contents (its title
 * when the contents are empty); the link is the picture's path. Without a picture there is nothing
 * to share and the dialog closes.
 */
class ShareImageClickListener implements View.OnClickListener {

    private final DialogShareFragment fragment;
    private final String platform;

    ShareImageClickListener(DialogShareFragment fragment, String platform) {
        this.fragment = fragment;
        this.platform = platform;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (fragment.bitmap == null || fragment.bitmap.isRecycled()) {
            fragment.dismiss();
            return;
        }
        String text = TextUtils.isEmpty(fragment.dialogContents) ? fragment.dialogTitle : fragment.dialogContents;
        fragment.showProgress(R.string.text_loading);
        fragment.shareImage(fragment.type, activity, platform, text, fragment.bitmap, fragment.path);
    }
}
