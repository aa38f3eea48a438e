package com.bralefen.detail;

import com.bralefen.main.home.listener.LoginListener;
import com.bralefen.utils.ToastUtils;

/** The old player screen's WeChat sign-in: the screen hears the result. */
public class WxLoginAction implements LoginListener {

    private final ActivityPlay activity;

    public WxLoginAction(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthorized(String code) {
        activity.onLoginSuccess();
    }

    @Override
    public void onFailed(String message) {
        ToastUtils.showToast(activity, message);
    }
}
