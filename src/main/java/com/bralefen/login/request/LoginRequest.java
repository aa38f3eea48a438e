package com.bralefen.login.request;

import android.text.TextUtils;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.LoginResponseListener;
import com.bralefen.user.net.UserRequestLoginParams;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * The phone login, run once the managers are bound: posts the phone number, the code it received
 * and the sign (when there is one) to the server. An answer whose data holds the account's uid
 * and token signs the user in: LoginResponseListener stores the account and tells the app of the
 * login, as it does of a refusal. Anything else is a failure.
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
		final LoginResponseListener answer = new LoginResponseListener(new UserRequestLoginParams(phone, null, 0, false));
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, URL_LOGIN, new JsonAsyncRequestListener() {
			@Override
			public void onAsyncResponse(JSONObject response) {
				JSONObject data = account(response);
				if (data != null) {
					UserUtils.setNoble(data.optJSONObject("noble"));
					answer.onAsyncResponse(JSONUtils.fromJson(AuchorMeBean.class, data.toString()));
				}
			}

			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = account(response);
				if (data == null) {
					onLoginFailed(-1, null);
					return;
				}
				onLoggedIn(data);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				answer.onFailure(error, errno, msg == null ? "" : msg, null);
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

	/** The answer's data when it holds the account's uid and token, else null. */
	private static JSONObject account(JSONObject response) {
		JSONObject data = response == null ? null : response.optJSONObject("data");
		return data == null || TextUtils.isEmpty(data.optString("uid")) || TextUtils.isEmpty(data.optString("token")) ? null : data;
	}

	/** Signed in (main thread); the account is stored already. */
	protected void onLoggedIn(JSONObject data) {
	}

	/** Not signed in (main thread): the server's errno and message, or -1 and null for an answer without an account. */
	protected void onLoginFailed(int errno, String msg) {
	}
}
