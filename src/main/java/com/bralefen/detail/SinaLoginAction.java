package com.bralefen.detail;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

/** The old player screen's Weibo sign-in: the screen hears the result. */
public class SinaLoginAction implements WeiboAuthListener {

    private final ActivityPlay activity;

    public SinaLoginAction(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        activity.dismissLoading();
        if (values != null && values.getString("uid") != null) {
            activity.onLoginSuccess();
        }
    }

    @Override
    public void onCancel() {
        activity.dismissLoading();
    }
}
