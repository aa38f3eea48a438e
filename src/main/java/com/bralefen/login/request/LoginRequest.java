package com.bralefen.login.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

/**
 * The phone login, run once the managers are bound: posts the phone number, the code it received
 * and the sign (when there is one) to the server. An answer whose data holds the account's uid
 * and token signs the user in: the account record is stored where UserUtilsLite reads it, and the
 * account has a bound phone (as LoginResponseListener marks a mobile login). Anything else is a failure.
 */
public class LoginRequest implements BindChecker.Callback {

	public static final String URL_LOGIN = "https://" + HttpConstant.HOST + "/Login/MOBILE_LOGIN";

	protected final String phone;
	protected final String code;
	protected final String sign;

	public LoginRequest(String phone, String code, String sign) {
		this.phone = phone;
		this.code = code;
		this.sign = sign;
	}

	@Override
	public void onBound(ServiceManager serviceManager, DataManager dataManager) {
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, URL_LOGIN, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = response == null ? null : response.optJSONObject("data");
				if (data == null || TextUtils.isEmpty(data.optString("uid")) || TextUtils.isEmpty(data.optString("token"))) {
					onLoginFailed(-1, null);
					return;
				}
				saveAccount(data);
				onLoggedIn(data);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				onLoginFailed(errno, msg);
			}
		});
		request.addPostParameter("mobile", phone);
		request.addPostParameter("code", code);
		if (!TextUtils.isEmpty(sign)) {
			request.addPostParameter("sign", sign);
		}
		HttpClient.executeAsync(request);
	}

	private static void saveAccount(JSONObject data) {
		SharedPreferences prefs = AppEnvLite.getContext().getSharedPreferences(UserUtilsLite.PREFS, Context.MODE_PRIVATE);
		prefs.edit()
				.putString(UserUtilsLite.KEY_UID, data.optString("uid"))
				.putString(UserUtilsLite.KEY_TOKEN, data.optString("token"))
				.putString(UserUtilsLite.KEY_NICKNAME, data.optString("nickname"))
				.putString(UserUtilsLite.KEY_AVATAR, data.optString("avatar"))
				.apply();
		UserUtils.setNoble(data.optJSONObject("noble"));
		UserUtils.setHasMb(true);
	}

	/** Signed in (main thread); the account is stored already. */
	protected void onLoggedIn(JSONObject data) {
	}

	/** Not signed in (main thread): the server's errno and message, or -1 and null for an answer without an account. */
	protected void onLoginFailed(int errno, String msg) {
	}
}
