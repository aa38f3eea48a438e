package com.bralefen.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.net.ModifyUserListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

/**
 * "Complete" on the nickname step: sends the nickname to the server (UPDATE_PROFILES). The answer
 * goes to ModifyUserListener (stores the nickname, posts UserBean(6)); once the server took it, the
 * login screen closes with RESULT_LOGIN_SUCCESS; an empty nickname or a failure only shows a message.
 */
class CompleteClickListener implements View.OnClickListener {
	private final ModifyNickFragment fragment;

	CompleteClickListener(ModifyNickFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		final String nick = fragment.nickText;
		if (TextUtils.isEmpty(nick)) {
			ToastUtils.showToast(activity, R.string.login_nick_empty);
			return;
		}
		if (activity instanceof MobileLoginActivity) {
			((MobileLoginActivity) activity).showLoading();
		}
		final String profiles = new JSONObject(java.util.Collections.singletonMap("nickname", nick)).toString();
		final ModifyUserListener answer = new ModifyUserListener(profiles);
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Login.UPDATE_PROFILES, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				answer.onAsyncResponse(new BaseBean());
				Activity owner = fragment.getActivity();
				if (owner == null) {
					return;
				}
				if (owner instanceof MobileLoginActivity) {
					((MobileLoginActivity) owner).hideLoading();
					((MobileLoginActivity) owner).finishWithSuccess();
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				answer.onFailure(error, errno, msg == null ? "" : msg, null);
				Activity owner = fragment.getActivity();
				if (owner == null) {
					return;
				}
				if (owner instanceof MobileLoginActivity) {
					((MobileLoginActivity) owner).hideLoading();
				}
				ToastUtils.showToast(owner, TextUtils.isEmpty(msg) ? owner.getString(R.string.login_failed) : msg);
			}
		});
		request.addPostParameter("profiles", profiles);
		HttpClient.executeAsync(request);
	}
}
