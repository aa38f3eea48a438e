package com.bralefen.user;

import android.app.Activity;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;

/**
 * Saves a new nickname: posts it to Login/UPDATE_PROFILES (profiles={"nickname": ...}); when the server accepts
 * it, the account's stored nickname becomes the new one and the editing screen closes. A refusal
 * shows the server's message and keeps the screen open.
 */
public class SaveNickNameTask {

	private final WeakReference<Activity> activity;

	public SaveNickNameTask(Activity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void execute(final String nickName) {
		ModelRequest<BaseBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.Login.UPDATE_PROFILES,
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean bean) {
						UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_NICKNAME, nickName).apply();
					}

					@Override
					public void onResponse(BaseBean bean) {
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) a.finish();
					}

					@Override
					public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
						Activity a = activity.get();
						if (a != null && !a.isFinishing()) ToastUtils.showToast(a.getApplicationContext(), msg == null ? "" : msg);
					}
				});
		request.setModelClass(BaseBean.class);
		request.addPostParameter("profiles", new org.json.JSONObject(java.util.Collections.singletonMap("nickname", nickName)).toString());
		HttpClient.executeAsync(request);
	}
}
