package com.bralefen.login;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The code button's work: asks the server to send a login code to the phone number on the screen.
 * When that fails, the countdown stops and the button can be used again at once.
 */
class SendCodeCallback implements BindChecker.Callback {
	static final String URL_SEND_CODE = "https://" + HttpConstant.HOST + "/Login/MOBILE_CODE";

	private final WeakReference<MobileLoginActivity> activity;
	private final String phone;

	SendCodeCallback(MobileLoginActivity activity) {
		this.activity = new WeakReference<>(activity);
		this.phone = activity.phone;
	}

	@Override
	public void onBound(ServiceManager serviceManager, DataManager dataManager) {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, URL_SEND_CODE, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				MobileLoginActivity login = activity.get();
				if (login != null && !login.isFinishing()) {
					ToastUtils.showToast(login, R.string.login_code_sent);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				MobileLoginActivity login = activity.get();
				if (login == null || login.isFinishing()) {
					return;
				}
				CountdownTask.reset(login);
				if (TextUtils.isEmpty(msg)) {
					ToastUtils.showToast(login, R.string.login_code_failed);
				} else {
					ToastUtils.showToast(login, msg);
				}
			}
		});
		request.addPostParameter("mobile", phone);
		HttpClient.executeAsync(request);
	}
}
