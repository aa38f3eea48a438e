package com.bralefen.login;

import android.text.TextUtils;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The splash's account check, run once the managers are bound: it asks the server for the stored
 * account. A known account with a nickname is logged in (MSG_LOGIN_DONE); one without a nickname
 * goes to the login screen to set one; any failure counts as MSG_LOGIN_FAILED.
 */
class CoverLoginCallback implements BindChecker.Callback {
	private static final int MSG_LOGIN_DONE = 1002;
	private static final int MSG_LOGIN_FAILED = 1003;

	private final WeakReference<CoverActivity> activity;

	CoverLoginCallback(CoverActivity activity) {
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void onBound(ServiceManager serviceManager, DataManager dataManager) {
		HttpClient.executeAsync(new JsonRequest(HttpConstant.Login.GET_USER_INFO, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				CoverActivity cover = activity.get();
				if (cover == null) {
					return;
				}
				JSONObject data = response == null ? null : response.optJSONObject("data");
				if (data == null) {
					cover.handler.sendEmptyMessage(MSG_LOGIN_FAILED);
				} else if (TextUtils.isEmpty(data.optString("nickname"))) {
					if (!cover.finishedFlag && !cover.leftCover) {
						cover.finishedFlag = true;
						cover.navigateNext(true);
					}
				} else {
					cover.handler.sendEmptyMessage(MSG_LOGIN_DONE);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				CoverActivity cover = activity.get();
				if (cover != null) {
					cover.handler.sendEmptyMessage(MSG_LOGIN_FAILED);
				}
			}
		}));
	}
}
