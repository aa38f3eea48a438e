package com.bralefen.login;

import android.os.Bundle;

import com.bralefen.R;
import com.bralefen.utils.ToastUtils;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * The end of a Weibo sign-in started from the login screen: it closes the loading dialog. The
 * build has no server login for Weibo accounts, so a Weibo account is not signed in here.
 */
class WeiboLoginCallback implements WeiboAuthListener {
	private final MobileLoginActivity activity;

	WeiboLoginCallback(MobileLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		activity.dismissLoading();
		ToastUtils.showToast(activity, R.string.login_platform_unavailable);
	}

	@Override
	public void onCancel() {
		activity.dismissLoading();
	}
}
