package com.bralefen.main.home.notice.dialog;

import android.app.Activity;
import android.graphics.Bitmap;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.detail.BitmapLoadTask;

/**
 * The thumbnail of a web page share to WeChat moments has been downloaded: the page goes out with
 * the image at 120 px (without a thumbnail when it could not be loaded), then the progress and the
 * dialog close.
 */
class MomentsBitmapLoadCallback implements BitmapLoadTask.Callback {

    private final DialogShareFragment fragment;
    private final Activity activity;
    private final String imgUrl;
    private final String title;
    private final String page;
    private final boolean moments;

    MomentsBitmapLoadCallback(DialogShareFragment fragment, Activity activity, String imgUrl, String title, String page) {
        this(fragment, activity, imgUrl, title, page, true);
    }

    MomentsBitmapLoadCallback(DialogShareFragment fragment, Activity activity, String imgUrl, String title, String page,
                              boolean moments) {
        this.fragment = fragment;
        this.activity = activity;
        this.imgUrl = imgUrl;
        this.title = title;
        this.page = page;
        this.moments = moments;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        if (!fragment.isAdded()) {
            return;
        }
        Bitmap thumb = bitmap == null ? null : FontHelper.getBitmap(activity.getApplicationContext(), imgUrl, 120);
        fragment.sendToWeChat(activity.getString(R.string.app_name), title, thumb, page, moments);
        fragment.dismissProgress();
        fragment.dismiss();
        Analytics.onEvent(MyApplication.getInstance(), moments ? "share_wechat_moments" : "share_wechat_friends");
    }
}
