package com.bralefen.login;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.main.home.listener.LoginListener;
import com.bralefen.utils.ToastUtils;

/**
 * The end of a WeChat sign-in started from the login screen. The build has no server login for
 * WeChat accounts, so a WeChat account is not signed in here; a failure shows its message.
 */
class WeixinLoginCallback implements LoginListener {
	private final MobileLoginActivity activity;

	WeixinLoginCallback(MobileLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorized(String code) {
		activity.dismissLoading();
		ToastUtils.showToast(activity, R.string.login_platform_unavailable);
	}

	@Override
	public void onFailed(String message) {
		activity.dismissLoading();
		if (TextUtils.isEmpty(message)) {
			ToastUtils.showToast(activity, R.string.login_failed);
		} else {
			ToastUtils.showToast(activity, message);
		}
	}
}
