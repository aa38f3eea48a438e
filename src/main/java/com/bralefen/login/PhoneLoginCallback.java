package com.bralefen.login;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.login.request.LoginRequest;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The login button's work: logs in with the phone number and code typed on the screen. Success
 * closes the screen with RESULT_LOGIN_SUCCESS; a failure closes the loading dialog and shows the
 * server's message.
 */
class PhoneLoginCallback extends LoginRequest {
	private final WeakReference<MobileLoginActivity> activity;

	PhoneLoginCallback(MobileLoginActivity activity) {
		super(activity.phone, activity.code, null);
		this.activity = new WeakReference<>(activity);
	}

	@Override
	protected void onLoggedIn(JSONObject data) {
		MobileLoginActivity login = activity.get();
		if (login == null || login.isFinishing()) {
			return;
		}
		login.hideLoading();
		login.finishWithSuccess();
	}

	@Override
	protected void onLoginFailed(int errno, String msg) {
		MobileLoginActivity login = activity.get();
		if (login == null || login.isFinishing()) {
			return;
		}
		login.hideLoading();
		if (TextUtils.isEmpty(msg)) {
			ToastUtils.showToast(login, R.string.login_failed);
		} else {
			ToastUtils.showToast(login, msg);
		}
	}
}
