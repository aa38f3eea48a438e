package com.bralefen.user;

import android.app.Activity;
import android.content.Context;

import com.bralefen.account.AccountManager;
import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.HttpError;

import org.json.JSONObject;

/**
 * Run when the settings screen stops: hands the stored notification switches (follow reminders
 * "focus", do-not-disturb "trouble", 1 = on) to the server (USER/PUSH_SETTING), so pushes follow
 * what the user chose. The answer is not needed.
 */
class ReleaseCallback implements BindChecker.Callback {

	private final Context context;

	ReleaseCallback(Activity activity) {
		this.context = activity.getApplicationContext();
	}

	@Override
	public void onBound(ServiceManager serviceManager, DataManager dataManager) {
		AccountManager account = new AccountManager(context);
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.USER.PUSH_SETTING, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
			}
		});
		request.addPostParameter("focus", account.isFocusToggleOn() ? "1" : "0");
		request.addPostParameter("trouble", account.isTroubleToggleOn() ? "1" : "0");
		HttpClient.executeAsync(request);
	}
}
